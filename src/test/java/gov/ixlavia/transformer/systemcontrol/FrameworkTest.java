package gov.ixlavia.transformer.systemcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.common.util.LogHandlerControl;

import org.junit.Test;

/**
 * Framework control of the log handler (the stand-in in target/lib, run through stubs/java8 and
 * the ps of stubs/bin, which surefire puts in the environment).
 */
public class FrameworkTest {

    /**
     * LogHandlerControl -start leaves it running, Framework -status lists it with its PID, and
     * -shutdown -pid stops it.
     */
    @Test
    public void logHandlerStartsIsListedAndStops() throws Exception {
        LogHandlerControl start = new LogHandlerControl(true, false);
        start.start();
        start.join();
        assertTrue(start.isStarted());
        Process proc = start.getProcessObject();
        try {
            // this build's own log handler, whatever else runs here
            Framework framework = new Framework();
            String pid = framework.getOSProcessId(System.getProperty("user.dir") + "/lib/loghandlers.jar");
            assertNotNull(pid);
            assertTrue(framework.frameworkStatus().contains("-Dims.module=MessageHandlerApp (" + pid + ")"));

            new LogHandlerControl(false, false).shutdownProcess(pid);
            assertFalse(proc.isAlive());
        } finally {
            start.kill();
        }
    }

    /** Each startup component builds its own control class, though all share the element names. */
    @Test
    public void eachComponentHasItsOwnClass() {
        PropertyMgr pm = new PropertyMgr("/properties/node");
        PropertyElement[] components = pm.getProperties("framework_control/startup/component");
        assertEquals("gov.va.med.hds.hdr.common.util.TransformerControl",
            pm.getProperty("class", components[0]).getAttribute("name"));
        assertEquals("gov.va.med.hds.hdr.common.util.LogHandlerControl",
            pm.getProperty("class", components[1]).getAttribute("name"));
    }
}
