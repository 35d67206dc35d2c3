/*
 * Adapter factory whose adapters pass an HL7Message through unchanged: setInput stores it, adapt
 * does nothing, and getResult returns that same object. The CHDR command returns this factory for
 * domains starting with FHIE.GOV/VA.
 */
package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import gov.va.med.hds.hdr.common.adapter.AdaptationException;
import gov.va.med.hds.hdr.common.adapter.Adapter;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;
import gov.va.med.hds.hdr.common.adapter.IncompatibleInputException;
import gov.va.med.hds.hdr.transformer.hl7adapters.hl7repository.HL7Message;

public class HL7NoOpAdapterFactory implements AdapterFactory {

    /*
     * (non-Javadoc)
     * 
     * @see gov.va.med.hds.hdr.common.adapter.AdapterFactory#createAdapter()
     */
    public Adapter createAdapter() {
        // Each call returns a new adapter, so a stored message is never shared between adapters.
        return new HL7NoOpAdapter();
    }

    protected class HL7NoOpAdapter implements Adapter {

        HL7Message theMessage = null;

        /*
         * (non-Javadoc)
         * 
         * @see gov.va.med.hds.hdr.common.adapter.Adapter#adapt()
         */
        public void adapt() throws AdaptationException {

            // don't do anything for an NOOP adapter

        }

        /*
         * (non-Javadoc)
         * 
         * @see gov.va.med.hds.hdr.common.adapter.Adapter#getResult()
         */
        public Object getResult() {

            // This returns null if setInput has not been called.
            return theMessage;
        }

        public void setInput(Object obj) throws IncompatibleInputException {

            // Null or non-HL7Message input is rejected before the assignment, so any message
            // stored earlier is kept.
            if (obj == null || !(obj instanceof HL7Message))
                throw new IncompatibleInputException(
                        "The type provided is incompatible with the required input type.");

            this.theMessage = (HL7Message) obj;

        }

    }
}
