/*
 * Wraps a Range with optional codes for a lower relational operator, an upper relational operator
 * and a logical operator. print and toString visit the range first and then each operator that is
 * present, in a fixed order. equals compares the same four fields null-safely after the inherited
 * check. Custom serialization adds the inherited absent flag and reason after the default fields.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RangeMeasurement extends DomainValue {
	
	public Range value;
	public QualifiedCode lowerRelationalOperator;
	public QualifiedCode upperRelationalOperator;
	public QualifiedCode logicalOperator;

	public RangeMeasurement() {
	}

	/**
	 * Only the range is set; the three operator codes stay null until callers assign the public
	 * fields.
	 */
	public RangeMeasurement(Range _value)
	{
		value = _value;

	}

	public void print(String indent)
	{
		if (printAbsent(indent)) {
			return;
		}
		if (value != null) {
			// This label takes no indent, so with indent "  " this line starts at column zero
			// while the operator lines are indented.
			System.out.print( "RangeMeasurement value: ");
			value.print("");
		}
		if (lowerRelationalOperator != null) {
			System.out.print(indent + "lowerRelationalOperator: "); 
			lowerRelationalOperator.print("");
		}
		if (upperRelationalOperator != null) {
			System.out.print(indent + "upperRelationalOperator: "); 
			upperRelationalOperator.print("");
		}
		if (logicalOperator != null) {
			System.out.print(indent + "logicalOperator: "); 
			logicalOperator.print("");
		}

	}

	/**
	 * Every part except the range label begins with two spaces; a range from 1 to 5 with no
	 * operators gives "RangeMeasurement value:   RangeValue: 1.0 to 5.0".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer ();
		if (value != null) {
			sb.append( "RangeMeasurement value: ");
			sb.append(value.toString());
		}
		if (lowerRelationalOperator != null) {
			sb.append( "  lowerRelationalOperator: "); 
			sb.append(lowerRelationalOperator.toString());
		}
		if (upperRelationalOperator != null) {
			sb.append ("  upperRelationalOperator: "); 
			sb.append(upperRelationalOperator.toString());
		}
		if (logicalOperator != null) {
			sb.append("  logicalOperator: "); 
			sb.append(logicalOperator.toString());
		}

		return sb.toString();

	}
	
	public boolean equals(RangeMeasurement r)
	{
		if (r == null) return false;
		if (!super.equals(r)) return false;

		if (value == null) {
			if (r.value != null) return false;
		}
		else if (! value.equals(r.value)) return false;
		
		if (lowerRelationalOperator == null) {
			if (r.lowerRelationalOperator != null) return false;
		}
		else if (! lowerRelationalOperator.equals(r.lowerRelationalOperator)) return false;

		if (upperRelationalOperator == null) {
			if (r.upperRelationalOperator != null) return false;
		}
		else if (! upperRelationalOperator.equals(r.upperRelationalOperator)) return false;

		if (logicalOperator == null) {
			if (r.logicalOperator != null) return false;
		}
		else if (! logicalOperator.equals(r.logicalOperator)) return false;

		return true;
	}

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
