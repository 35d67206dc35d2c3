/*
 * Answers questions about an exception by running a Drools rule base. A single instance loads the
 * rules once at class initialization. Each query builds a fresh working memory and asserts facts
 * derived from the exception. It then fires only rules whose names start with a given prefix and
 * reads the answer back from a mutable fact it asserted. Reprocess decisions use the printed stack
 * trace; error messages use stack frames gathered across causes and ExceptionList entries.
 */
package gov.va.med.hds.hdr.service.rules.drools;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;
import gov.va.med.hds.hdr.common.util.ExceptionList;
import gov.va.med.hds.hdr.service.rules.RulesEngine;
import gov.va.med.hds.hdr.service.rules.RulesEngineInitializationException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.drools.FactException;
import org.drools.RuleBase;
import org.drools.WorkingMemory;
import org.drools.io.RuleBaseLoader;
import org.drools.semantics.base.BooleanSemaphore;
import org.drools.spi.RuleNameStartsWithAgendaFilter;

public class DroolsRulesEngine implements RulesEngine {

    private static final String SYSPROP_RULES = "ims.rules";

    private static DroolsRulesEngine instance = null;

    private String rulesFile = "/hdrims-rules.drl";
    private RuleBase rules = null;

    static {
        // Built in the static initializer, so a rule load failure, rethrown unchecked by the
        // constructor, makes class initialization fail.
        instance = new DroolsRulesEngine();
    }

    private DroolsRulesEngine () {
        try {
            loadFrameworkRules();
        } catch (RulesEngineInitializationException e) {
            throw IMSException.getIMSException("An error was encountered while " +
                    "loading the HDR-IMS rules-engine rules.",e);
        }
    }

    public final static RulesEngine getInstance() {
        return instance;
    }

    private void loadFrameworkRules() throws RulesEngineInitializationException {
        String rulesSystemProperty = System.getProperty(SYSPROP_RULES);

        if (rulesSystemProperty != null) {
            // The ims.rules system property, when set, replaces the default path; it is read only
            // once, when the singleton is built.
            rulesFile = rulesSystemProperty;
        }

        try {

            // Resolved as a classpath resource via getResource; any failure during loading is
            // wrapped in RulesEngineInitializationException.
            rules = RuleBaseLoader.loadFromUrl(this.getClass()
                    .getResource(rulesFile));

        } catch (Exception e) {
            throw new RulesEngineInitializationException(e);
        }
    }

    public boolean reprocessErroredMessage(Exception e) {

        BooleanSemaphore retVal = new BooleanSemaphore("reprocess");
        // Defaults to reprocessing; only a fired rule that sets the semaphore false changes the
        // answer.
        retVal.setValue(true);

        // A new working memory per call keeps facts from earlier calls out of this evaluation.
        WorkingMemory workingMemory = rules.newWorkingMemory();
        StringWriter sw = new StringWriter();
        // printStackTrace also writes the Caused by sections, so rules can match text from any
        // cause.
        e.printStackTrace(new PrintWriter(sw));

        try {
            String stackTrace = sw.getBuffer().toString();
            workingMemory.assertObject(stackTrace);
            workingMemory.assertObject(retVal);
            workingMemory.fireAllRules(new RuleNameStartsWithAgendaFilter(
                    "Reprocess Message:"));
        } catch (FactException fe) {
            throw IMSException.getIMSException("An error occurred while evaluating " +
                    "rules for reprocess error message.",fe);
        }

        return retVal.getValue();
    }

    public String[] getErrorMessages(Exception e) {

        WorkingMemory workingMemory = rules.newWorkingMemory();
        String[] msgs = null;

        List stackTraceElements = getStackTraceElementList(e,new ArrayList());
        List messages = new ArrayList();

        try {
            workingMemory.assertObject(stackTraceElements);
            workingMemory.assertObject(messages);
            workingMemory.fireAllRules(new RuleNameStartsWithAgendaFilter(
                    "Error Messages:"));
            // Rules add strings to the asserted messages list; if none fire, an empty array is
            // returned.
            msgs = (String[])messages.toArray(new String[]{});
        } catch (FactException fe) {
            throw IMSException.getIMSException("An error occurred while getting " +
                    "error messages from exception.",fe);
        }

        return msgs;
    }

    /**
     * Accumulates into l and returns it: an ExceptionList contributes only its causes' frames, not
     * its own, while any other throwable adds its frames then follows getCause, e.g. A caused by B
     * yields A's frames then B's.
     */
    private static List getStackTraceElementList(Throwable t, List l) {

        if (t == null) {
            return l;
        }

        if (t instanceof ExceptionList) {
            List causes = ((ExceptionList) t).getCauses();
            Iterator iter = causes.iterator();
            while (iter.hasNext()) {
                l = getStackTraceElementList((Throwable) iter.next(), l);
            }
        } else {
            l.addAll(Arrays.asList(t.getStackTrace()));
            l = getStackTraceElementList(t.getCause(), l);
        }

        return l;
    }

}
