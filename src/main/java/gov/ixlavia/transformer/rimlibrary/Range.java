/*
 * Holds a float interval with optional units. print and toString show "lower to upper" and then
 * the units, and equals checks the units and both bounds after the inherited check.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Range extends DomainValue {

	public QualifiedCode units;
	public float lower;
	public float upper;

	/**
	 * Bounds default to 0.0 and units to null.
	 */
	public Range(){
		
	}
	
	public Range(QualifiedCode _units, float _lower, float _upper)
	{
		units  = _units;
		lower = _lower;
		upper = _upper;
	}

	public void print(String indent)
	{
		if (printAbsent(indent)) {
			return;
		}
		System.out.println(indent + "RangeValue: " + lower + " to " +upper );
		if (units != null) {
			System.out.print(indent + "units: ");
			units.print("");
		}

	}

	public String toString() {
		StringBuffer sb = new StringBuffer ();
		// For lower 1 and upper 5 this gives "  RangeValue: 1.0 to 5.0", since float concatenation
		// always prints a decimal point.
		sb.append("  RangeValue: " + lower + " to " +upper );
		if (units != null) {
			sb.append("  units: " + units.toString());
		}
		return sb.toString();

	}
	
	public boolean equals(Range r)
	{
	   if (r == null) return false;
	   if (!super.equals(r)) return false;

	   if (units == null) {
		   if (r.units != null) return false;
	   }
	   else if( !units .equals( r.units )) return false;
	   if (lower != r.lower) return false;
	   if (upper != r.upper) return false;

	   return true;
	}

	/**
	 * Appends absent and then reason after the default fields; readObject reads them back in that
	 * order.
	 */
	private void writeObject(ObjectOutputStream out)
 		 throws IOException{
		out.defaultWriteObject();
		out.writeBoolean(absent);
		out.writeObject(reason);	
	}

	private void readObject(ObjectInputStream in)
     throws IOException, ClassNotFoundException{
		in.defaultReadObject();
		absent = in.readBoolean();
		reason = (QualifiedCode)in.readObject();
	}

}
