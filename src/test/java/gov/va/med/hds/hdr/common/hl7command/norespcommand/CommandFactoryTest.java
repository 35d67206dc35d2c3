/*
 * Reads entry points from noop_properties.xml and asks CommandFactory for the command each names.
 * The NOOP entry must be built and run on an empty dom4j document without throwing; the BAD entry
 * must fail with UnknownCommandException as the cause.
 */
package gov.va.med.hds.hdr.common.hl7command.norespcommand;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.common.rpc.command.UnknownCommandException;

import org.dom4j.DocumentHelper;
import org.junit.Test;

/**
 * The command an inbound ADT graph's what-code names is built from its entry point and run.
 */
public class CommandFactoryTest {

    private static final String XP_ENTRYPOINT = "transformer/rpcbroker[@type='HL7' and @encoding='JMS']/entry-point[@code='WHAT_CODE']";

    private final PropertyMgr pm = new PropertyMgr("noop_properties.xml", "/properties/node");

    private PropertyElement entryPoint(String whatCode) {
        return pm.getProperty(XP_ENTRYPOINT.replaceFirst("WHAT_CODE", whatCode));
    }

    @Test
    public void entryPointCommandIsBuiltAndRun() throws Exception {
        Command c = CommandFactory.getInstance().createCommand(entryPoint("NOOP"));
        c.execute(DocumentHelper.createDocument());
    }

    @Test
    public void unknownCommandClassIsReported() {
        try {
            CommandFactory.getInstance().createCommand(entryPoint("BAD"));
            fail();
        } catch (Exception e) {
            // Only the cause's type is checked; the thrown exception itself may be of any type.
            assertTrue(e.getCause() instanceof UnknownCommandException);
        }
    }
}
