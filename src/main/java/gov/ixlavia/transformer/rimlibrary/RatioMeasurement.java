/*
 * Pairs a Ratio with a relational operator code and a precision, on top of the DomainValue absent
 * state. print and toString skip null parts and end with precision, which stays 0.0 when the
 * two-argument constructor is used. equals walks the fields in order, counts two nulls as a match,
 * and stops at the first difference.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RatioMeasurement extends DomainValue
{
    public Ratio value;
    public QualifiedCode relationalOperator;
    public float precision;
    
    public RatioMeasurement(){}
    
    public RatioMeasurement(Ratio value, QualifiedCode relationalOpertor){
        this.value = value;
        this.relationalOperator = relationalOpertor;
    }
    
    public RatioMeasurement(Ratio value, QualifiedCode relationalOpertor, float precision){
        this.value = value;
        this.relationalOperator = relationalOpertor;
        this.precision = precision;
    }
    
    /**
     * When printAbsent returns true nothing else is printed. value.print gets an empty indent
     * because its label has already been written on the same line with print rather than println.
     */
    public void print(String indent) {
        if (printAbsent(indent))
            return;
        
    	if (value != null) {
    		System.out.print("RatioMeasurement value: ");
    		value.print("");
    	}
    	if (relationalOperator != null) {
    		System.out.print(indent+"relationalOperator: ");
    		relationalOperator.print("");
    	}
    	System.out.println(indent+"precision: "+precision);
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
    	if (value != null)
    		sb.append("RatioMeasurement value: "+value.toString());

    	if (relationalOperator != null)
    		sb.append("  relationalOperator: "+relationalOperator.toString());

    	sb.append("  precision: "+precision);
        return sb.toString();
    }
    
    /**
     * The nested value and operator are compared through their own equals methods after a null
     * check on this side. Precision uses float ==, so 0.1 and 0.1000001 count as different.
     */
    public boolean equals(RatioMeasurement r){
        if (r == null)
            return false;
            
        boolean result = super.equals(r);
        if (!result)
            return result;
            
        if (value == null) {
            if (r.value != null)
                return false;
        }
        else if (!value.equals(r.value))
                return false;
                
        if (relationalOperator == null) {
            if (r.relationalOperator != null)
                return false;
        }
        else if (!relationalOperator.equals(r.relationalOperator))
            return false;
            
        if (precision != r.precision)
            return false;
            
        return true;   
    }    

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeBoolean(absent);
        out.writeObject(reason);
    }
    
    /**
     * Reads back what writeObject wrote, in the same order: the default fields, then the boolean,
     * then the reason. The reason must deserialize as a QualifiedCode or the cast throws.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        absent = in.readBoolean();
        reason = (QualifiedCode)in.readObject();
    }
}
