/*
 * Formats numbers as strings, either with the fixed pattern #.000 through one shared formatter or
 * with any caller-given pattern through a new formatter per call.
 */
package gov.va.med.hds.hdr.common.util;

import java.text.DecimalFormat;

/**
 * DecimalFormatter has some utility functions for the formatting of numbers as String objects.
 * 
 */
public class DecimalFormatter
{
	/**
	 * The pattern always shows three decimals and drops a leading zero: 0.12 gives .120, 12.0
	 * gives 12.000 and 1.2346 gives 1.235.
	 */
	private static final String THREE_DECIMAL_PRECISION_FORMAT = "#.000";
	
	/**
	 * DecimalFormat is not thread-safe, so the two methods using this shared instance are
	 * synchronized.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat(THREE_DECIMAL_PRECISION_FORMAT);
		
	public static synchronized String formatThreeDecimalPrecision(String aStringDouble) {
		// A non-numeric string throws NumberFormatException, and null throws NullPointerException.
		return decimalFormat.format(Double.parseDouble(aStringDouble));
	}

	public static synchronized String formatThreeDecimalPrecision(double adouble) {
		return decimalFormat.format(adouble);
	}

	/**
	 * A new formatter is built on each call, so no lock is needed.
	 */
	public static String format(double adouble, String aFormat) {
		return new DecimalFormat(aFormat).format(adouble);
	}
	
	public static String format(String aStringDouble, String aFormat) {
		return format(Double.parseDouble(aStringDouble), aFormat);
	}
	
	public static void main (String [] args) {
		System.out.println (DecimalFormatter.formatThreeDecimalPrecision(12.0));
		System.out.println (DecimalFormatter.formatThreeDecimalPrecision(1.2));
		System.out.println (DecimalFormatter.formatThreeDecimalPrecision(12.0));
		System.out.println (DecimalFormatter.formatThreeDecimalPrecision(0.12));
		System.out.println (DecimalFormatter.formatThreeDecimalPrecision(0.123));
		System.out.println (DecimalFormatter.formatThreeDecimalPrecision(0.1234));
		System.out.println (DecimalFormatter.formatThreeDecimalPrecision(1.2346));
		System.out.println (DecimalFormatter.formatThreeDecimalPrecision(12345.12346));
		System.out.println (DecimalFormatter.format(1.2346,"#.0000"));
		System.out.println (DecimalFormatter.format("01.2346","#.0000"));
	}
}
