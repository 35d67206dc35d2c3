/*
 * Represents a number with optional units, where a null value means no number was given. The copy
 * constructor, used by clone(), shares the immutable Float and clones the units and reason, so the
 * copy's codes are independent of the source.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.MessageFormat;

public class NumericValue extends DomainValue {

	public Float value;
	public QualifiedCode units;

	/**
	 * Unlike the float constructors, this one supplies an empty units code; NumericValue(float)
	 * leaves units null.
	 */
	public NumericValue(){
		value = null;
		units = new QualifiedCode();
	}

	public NumericValue(float val) {
		value = new Float(val);
	}

	public NumericValue(float val, QualifiedCode _units)
	{
		value  = new Float(val);
		units = _units;
	}

	public NumericValue(NumericValue nv) {
		super();
		value  = nv.value;
		if (nv.units != null)
			units = (QualifiedCode)nv.units.clone();
		absent = nv.absent;
		if (nv.reason != null)
			reason = (QualifiedCode)nv.reason.clone();
	}

	@Override
		public Object clone() {
		return new NumericValue(this);
	}
	
	
	public void print(String indent)
	{
		if (printAbsent(indent)) {
			return;
		}
		// A null value, as the no-argument constructor leaves it, prints as "null" here and in toString.
		System.out.println(indent + "NumericValue: " + value);
		if (units != null)
		{
			System.out.print(indent + "units: " );
			units.print("");
		}
	}
	
	/**
	 * MessageFormat fills {0}{1}{2} with plain strings; for 2.5 without units the result is "
	 * NumericValue: 2.5", and both unit slots become empty strings.
	 */
	public String toString() {
		final boolean hasUnits = null != units;
		final String out = "  NumericValue: {0}{1}{2}";
		
		return MessageFormat.format(out, 
			String.valueOf(value), 
			hasUnits ? "  units: " : "", 
			hasUnits ? units.toString() : "");
	}

	public boolean equals(NumericValue nv)
	{
		if (nv == null) return false;
		if (!super.equals(nv)) return false;

		// Float.equals compares bit patterns, so two NaN values match here while 0.0 and -0.0 do
		// not.
		if (value == null) {
			if (nv.value != null) return false;
		}
		else if (! value.equals(nv.value)) return false;
		if (units == null) {
			if (nv.units != null) return false;
		}
		else if (! units.equals(nv.units)) return false;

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
