/*
 * Pairs a NumericValue with an optional relational-operator code and a float precision. print and
 * toString show the value first, then the operator when present, and always the precision. equals
 * compares all three after the inherited check, and custom serialization writes the inherited
 * absent flag and reason after the default fields.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class NumericMeasurement extends DomainValue {

	public NumericValue value;
	public QualifiedCode relationalOperator;
	public float precision;

	/**
	 * All references start null and precision is 0.
	 */
	public NumericMeasurement(){
	}

	public NumericMeasurement(NumericValue _value) {
		value = _value;
	}

	public NumericMeasurement(NumericValue _value, QualifiedCode _relationalOperator, float _precision )
	{
		value = _value;
		relationalOperator = _relationalOperator;
		precision = _precision;
	}


	public void print(String indent)
	{
		if (printAbsent(indent)) {
			return;
		}
		if (value != null) {
			System.out.print( "NumericMeasurement value: ");
			value.print("");
		}
		if (relationalOperator != null) {
			System.out.print(indent + "relationalOperator: "); 
			relationalOperator.print("");
		}
		System.out.println(indent + "precision: " + precision);
	}
	
	public String toString() {
		StringBuffer nmStr = new StringBuffer();
	    String indent = "  ";
		if (value != null) {
			nmStr.append( "NumericMeasurement value: ");
			nmStr.append(value.toString());
		}
		if (relationalOperator != null) {
			nmStr.append( indent + "relationalOperator: "); 
			nmStr.append(relationalOperator.toString());
		}
		// precision is printed even when it is 0.0, since a primitive float has no unset state.
		nmStr.append(indent + "precision: " + precision);
		return nmStr.toString();
	}

	public boolean equals(NumericMeasurement nv)
	{
		if (nv == null) return false;
		if (!super.equals(nv)) return false;

		if (value == null) {
			if (nv.value != null) return false;
		}
		else if (! value.equals(nv.value)) return false;
		
		if (relationalOperator == null) {
			if (nv.relationalOperator != null) return false;
		}
		else if (! relationalOperator.equals(nv.relationalOperator)) return false;

		// Floats are compared with !=, so 0.0 and -0.0 count as equal, while a NaN precision never
		// matches, not even itself.
		if (precision != nv.precision) return false;

		return true;
	}

	private void writeObject(ObjectOutputStream out)
	 		 throws IOException{
		out.defaultWriteObject();
		out.writeBoolean(absent);
		out.writeObject(reason);	
	}

	/**
	 * Reads absent and reason in the order writeObject wrote them.
	 */
	private void readObject(ObjectInputStream in)
	     throws IOException, ClassNotFoundException{
		in.defaultReadObject();
		absent = in.readBoolean();
		reason = (QualifiedCode)in.readObject();
	}

}
