/*
 * A float time offset with an optional units code; it stands apart from DomainValue, so it has no
 * absent state.
 */
package gov.ixlavia.transformer.rimlibrary;

public class TimeDelta
{
    public float delta;
    public QualifiedCode units;
    
    public void print(String indent) {
        System.out.println(indent+"TimeDelta: "+delta);
        if (units != null) {
            System.out.print(indent+" units: ");
            units.print("");
        }
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("  TimeDelta: "+delta);
        if (units != null)
            sb.append("   units: "+units.toString());
        return sb.toString();
    }
    
    /**
     * delta is compared first with float ==, so 1.5 against 1.5 passes and NaN never does. units
     * then match when both are null or QualifiedCode.equals agrees.
     */
    public boolean equals(TimeDelta td) {
    	if (td == null)
    		return false;
    	
    	boolean result = (delta == td.delta);
    	if (!result)
    		return result;
    		
    	if (units == null) {
    		if (td.units != null)
    			return false;
    	}
    	else if (!units.equals(td.units))
    		return false;
    		
    	return true;	
    }
}
