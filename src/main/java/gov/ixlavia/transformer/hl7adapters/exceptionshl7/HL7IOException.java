package gov.ixlavia.transformer.hl7adapters.exceptionshl7;

/**
 * This class represents IO exceptions thrown while working with HL7 messages
 */
public class HL7IOException extends Exception {
    /**
     * The no-argument form leaves the message null.
     */
    public HL7IOException() {
        super();
    }

    public HL7IOException(String s) {
        super(s);
    }
}
