/*
 * Holds a ratio as two floats, along with the absent flag and reason code it gets from
 * DomainValue, and can print, format, compare and serialize it.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Ratio extends DomainValue
{
    public float numerator;
    public float denominator;
    
    public Ratio() {;}
    
    public Ratio(float numerator, float denominator) {
        this.numerator = numerator;
        this.denominator = denominator;
    }
    
    public void print(String indent) {
        if (printAbsent(indent))
            return;
            
        System.out.println(indent+"Ratio: "+numerator+" / "+denominator);
    }
    
    public String toString() {
        return "  Ratio: "+numerator+" / "+denominator;
    }
    
    /**
     * Equal only when the base-class check passes and both numerator and denominator match by
     * float ==, so NaN never matches itself while 0.0 and -0.0 do match.
     */
    public boolean equals(Ratio r) {
        if (r == null)
            return false;
        
        boolean result = super.equals(r);
        if (!result)
            return result;
            
        result = (this.numerator == r.numerator);
        if (!result)
            return result;
            
        result = (this.denominator == r.denominator);
        return result;
    }
    
    /**
     * Writes the inherited absent flag and reason after this class's default fields; readObject
     * must read them back in this same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeBoolean(absent);
        out.writeObject(reason);
    }
    
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        absent = in.readBoolean();
        reason = (QualifiedCode)in.readObject();
    }
}
