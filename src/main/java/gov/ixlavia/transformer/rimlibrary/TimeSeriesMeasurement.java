/*
 * Carries the same four fields as TimeSeries on a separate type: sample period, value sequence,
 * total size and units, plus the DomainValue absent state. Output labels read "TimeSeries". print,
 * toString and equals work from total_size, value_units and sample_period, and equals also checks
 * the base state.
 */
package gov.ixlavia.transformer.rimlibrary;

public class TimeSeriesMeasurement extends DomainValue
{
    public TimeDelta sample_period;
    public ValueSeq values;
    public long total_size;
    public QualifiedCode value_units;
    
    public void print(String indent) {      
        if (printAbsent(indent))
            return;
            
        System.out.println(indent+"TimeSeries - size: "+total_size);
        if (value_units != null) {
            System.out.print(indent+"value_units: ");
            value_units.print("");
        }    
        if (sample_period != null)
            sample_period.print(indent);
    }
    
    /**
     * The buffer starts with the size text, so size always comes first and any optional parts
     * follow, units before period.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("  TimeSeries - size: "+total_size);
        if (value_units != null)
            sb.append("  value_units: "+value_units.toString());
        if (sample_period != null)
            sb.append(sample_period.toString());
            
        return sb.toString();
    }
    
    /**
     * Returns false at the first mismatch in base state, period, size or units. A field that is
     * null on both sides counts as equal; null on one side only does not.
     */
    public boolean equals(TimeSeriesMeasurement ts){
    	if (ts == null)
    		return false;
    		
    	boolean result = super.equals(ts);
    	if (!result)
    		return result;
    	
    	if (sample_period == null) {
    		if (ts.sample_period != null)
    			return false;
    	}
    	else if (!sample_period.equals(ts.sample_period))
    			return false;
    			
    	if (total_size != ts.total_size)
    		return false;
    		
    	if (value_units == null) {
    		if (ts.value_units != null)
    			return false;
    	}
    	else if (!value_units.equals(ts.value_units))
    		return false;
    			
    	return true;
    }
}
