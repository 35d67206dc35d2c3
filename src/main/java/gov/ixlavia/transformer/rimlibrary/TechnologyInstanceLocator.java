/*
 * Holds a protocol code and an address string on top of the DomainValue absent state, with print,
 * toString and equals that skip null fields or match them against each other.
 */
package gov.ixlavia.transformer.rimlibrary;

public class TechnologyInstanceLocator extends DomainValue
{
    public QualifiedCode protocol;
    public String address;
    
    /**
     * Stops once printAbsent returns true. Otherwise the header line is always printed, followed
     * by only the non-null fields.
     */
    public void print(String indent) {
        if (printAbsent(indent))
            return;
        
        System.out.println(indent+"TechnologyInstanceLocator");
        if (protocol != null) {
            System.out.print(indent+"protocol: ");
            protocol.print("");
        }
        if (address != null)
            System.out.println(indent+"address: "+address);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("  TechnologyInstanceLocator");
        if (protocol != null)
            sb.append("  protocol: "+protocol.toString());
        if (address != null)
            sb.append("  address: "+address);
            
        return sb.toString();
    }
    
    /**
     * After the base check, protocol must match, with both null counting as equal. The address
     * test then decides the result: both null gives true, otherwise String.equals applies, so "a"
     * and "A" differ.
     */
    public boolean equals(TechnologyInstanceLocator til){
        if (til == null)
            return false;
            
        boolean result = super.equals(til);
        if (!result)
            return result;
            
        if (protocol == null) {
            if (til.protocol != null)
                return false;
        }
        else if (!protocol.equals(til.protocol))
            return false;
            
        if (address == null) {
            if (til.address != null)    
                return false;
        }
        else return address.equals(til.address);
        
        return true;
    }
}
