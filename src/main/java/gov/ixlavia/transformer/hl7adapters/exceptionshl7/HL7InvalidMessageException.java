package gov.ixlavia.transformer.hl7adapters.exceptionshl7;

/**
 * This class represents invalid HL7 message exceptions
 */
public class HL7InvalidMessageException extends Exception {

    /**
     * The no-argument form leaves the message null.
     */
    public HL7InvalidMessageException() {
        super();
    }

    public HL7InvalidMessageException(String s) {
        super(s);
    }
}
