/*
 * Manual run that parses one TS field through FieldParser and prints its text and COAS form.
 */
package gov.ixlavia.transformer.commonadapters.message;

public class FieldDriver
{

	public static void main(String[] args)
	{
			String fieldText = "20001002075219";
			String type = "TS";

		FieldParser parser = new FieldParser();
		String delim = "\\";
		// TS is not among FieldBuilder's simple types, so the complex builder handles it.
		Field f = parser.getField(type, fieldText, delim);
		System.out.println("Done Creating: ");
		if (f != null)
		{
			System.out.println(f.toString());
			System.out.println(f.toCOASFormat());
		}
		else
		{
			System.out.println("Failed to create Field");
		}
   }

}
