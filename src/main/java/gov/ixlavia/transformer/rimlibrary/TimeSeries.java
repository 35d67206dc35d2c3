/*
 * Describes a sampled series: sample period, a value sequence, a total size and units, plus the
 * DomainValue absent state. print, toString and equals work from total_size, value_units and
 * sample_period, and hand the nested parts to TimeDelta and QualifiedCode.
 */
package gov.ixlavia.transformer.rimlibrary;

public class TimeSeries extends DomainValue
{
    public TimeDelta sample_period;
    public ValueSeq values;
    public long total_size;
    public QualifiedCode value_units;
    
    /**
     * sample_period.print receives the same indent, so its lines line up with this object's own
     * lines.
     */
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
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("  TimeSeries - size: "+total_size);
        if (value_units != null)
            sb.append("  value_units: "+value_units.toString());
        if (sample_period != null)
            sb.append(sample_period.toString());
            
        return sb.toString();
    }
    
    /**
     * Checks run base state, sample period, size, then units, returning false at the first
     * difference; two null references count as matching.
     */
    public boolean equals(TimeSeries ts){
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
