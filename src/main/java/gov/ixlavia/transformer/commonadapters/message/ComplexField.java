package gov.ixlavia.transformer.commonadapters.message;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base for fields made of components joined by a delimiter; most methods read values directly, so
 * it must be set before use.
 */
public abstract class ComplexField extends Field
{
	protected FieldComponent values[];
	protected String delimiter;

	/**
	 * getValue
	 * 
	 * @return the string representation of the field.
	 */
	public String getValue() { return toString(); }

	/**
	  *
	  * toCOASComponents
	  *
	  * @return array of the value's field components.
	  */
	public FieldComponent[] toCOASComponents() { return values; }

	/**
	 * getComponents
	 * 
	 * @return array of the value's field components.
	 */
	public FieldComponent[] getComponents() { return values; }

	/**
	 * getComponent
	 * 
	 * @return the component at the given (1-based) index.
	 */
	public String getComponent(int index)
	{
		// index is 1-based: getComponent(1) reads values[0]. Past the end returns null; zero or
		// less throws ArrayIndexOutOfBoundsException.
		if (index <= values.length && values[index-1] != null)
		{
			return values[index-1].toString();
		}
		return null;
	}

	/** Method to set the values for the field.
	 * @param values field components
	 */
	public void setComponents(FieldComponent[] values)
	{
		// Only the array is copied; the FieldComponent objects are shared with the caller. A null
		// argument throws NullPointerException.
		this.values = values.clone();
	}

	/**
	 * setDelimeter
	 * 
	 * @return void.
	 */
	public void setDelimiter(String fldDelim)
	{
		delimiter = fldDelim;
	}

	/**
	 * getDelimeter
	 * 
	 * @return the current field delimiter.
	 */
	public String getDelimiter() { return delimiter; }

	/**
	 * toString
	 * 
	 * @return the string representation of the field.
	 */
	public String toString()
	{
		StringBuffer sBuf = new StringBuffer();
		int i;
		// A delimiter follows every component but the last, null ones included, so positions
		// survive: {a, null, c} with "^" gives "a^^c". At least one slot is required.
		for (i = 0; i < values.length - 1; i++)
		{
			FieldComponent comp = values[i];
			if (comp != null) sBuf.append(comp.toString());
			sBuf.append(delimiter);
		}
		FieldComponent comp = values[i];
		if (comp != null) sBuf.append(comp.toString());
		return sBuf.toString();
	}

	/**
	 * isSimpleField
	 * 
	 * @return true if the field has fewer than two components.
	 */
	public boolean isSimpleField()
	{
		// Zero or one component counts as simple.
		return (values.length < 2);
	}

	/**
	 * printXML
	 * 
	 * @return void.
	 */
	public void printXML()
	{
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] != null)
			{
				// Element names are type plus 1-based position, e.g. CE.2; null slots are skipped,
				// leaving gaps in the numbering.
				System.out.print("      <"+fieldType+"."+(i+1)+">");
				// Markup characters in a value are escaped.
				System.out.print(escapeXml(values[i].toString()));
				System.out.println("</"+fieldType+"."+(i+1)+">");
			}
		}
	}

	/**
	 * toXML
	 * 
	 * @return the complex field as an xml string.
	 */
	public String toXML()
	{
		String rtnStr = "";
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] != null)
			{
				// The description belongs to the whole field, so every component element gets the
				// same desc attribute.
				if(super.getDesc() != null)
				{	
					rtnStr += "      <"+fieldType+"."+(i+1)+" desc=\"" + super.getDesc() + "\">";
				}
				else
				{
					rtnStr += "      <"+fieldType+"."+(i+1)+">"; 
				}
				rtnStr += escapeXml(values[i].toString());
				rtnStr += "</"+fieldType+"."+(i+1)+">";
			}
		}
		return rtnStr;
	}

	static String escapeXml(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * print
	 * 
	 * @return void.
	 */
	public void print()
	{
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] != null)
			{
				System.out.print("      "+fieldType+"."+(i+1)+": =>");
				System.out.println(values[i].toString()+"<=");
			}
		}
	}

	/**
	 * display
	 * 
	 * @return void -- full field is added to DefaultMutableTreeNode parent.
	 */
	public void display(DefaultMutableTreeNode parent)
	{
		for (int i = 0; i < values.length; i++)
		{
			if (values[i] != null)
			{
				// Same 1-based labels as print; null slots add no node.
				DefaultMutableTreeNode fldValueNode =
							new DefaultMutableTreeNode(
					fieldType+"."+(i+1)+": =>"+values[i].toString()+"<="
    				);
				parent.add(fldValueNode);
			}
		}
	}

}
