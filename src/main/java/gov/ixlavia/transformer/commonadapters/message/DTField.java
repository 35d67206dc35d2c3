package gov.ixlavia.transformer.commonadapters.message;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * DateTime Data Type
 * YYYYMMDDHIMMSS.SSSS+ZZZZ
 * All characters are numerical
 * YYYY = 4-digit year
 * MM	= 2-digit month
 * DD	= 2-digit day
 * Hours, minutes, seconds are in 24 hour format.
 * SSSS = time zone ex: 0330 (+3 hours & 30 minutes from UTC)
 *
 */
public class DTField extends SimpleField
{
	/**
	 * Constructor - empty
	 */
	public DTField() { setType("DT"); }

	/**
	 * Constructor - value
	 */
	public DTField(String fieldValue)
	{
		setType("DT");
		setValue(fieldValue);
	}

	/**
	 * Generate COAS format for <code>DTField</code>.
	 */
	public String toCOASFormat()
	{
		// Hours, minutes and seconds print as literal zeros; the trailing Z is a pattern letter
		// and prints the zone offset, e.g. -0500.
		DateFormat out = new SimpleDateFormat("yyyy:MM:dd:00:00:00Z");
		String inFormat = "yyyyMMddHHmmss.SSS";
					
		String tzone = null;
		String dateTime = value;
		
		int tzOff = -1;
		// A '-' is looked for before a '+'; everything from it on is the zone. "20040110-0500"
		// gives tzone "GMT-0500" and dateTime "20040110".
		if (-1 != (tzOff = value.indexOf('-')) ||
			-1 != (tzOff = value.indexOf('+'))
			)
		{
			tzone = "GMT" + value.substring(tzOff);
			dateTime = value.substring(0, tzOff);
		}
		
		// Input pattern covers only the date/time part, plus the zone if present
		DateFormat in = new SimpleDateFormat(inFormat.substring(0, Math.min(inFormat.length(), dateTime.length())) + ((-1 != tzOff) ? "Z" : ""));
		
		// Without a zone in the value, output uses the JVM default zone.
		if (null != tzone) out.setTimeZone(TimeZone.getTimeZone(tzone));
			
		try
		{
			// The whole value is parsed, zone included, matched by the Z added to the pattern.
			return out.format(in.parse(value));
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("Invalid date: " + value);
		}
	}

	/**
	 * Get the YYYY of the date time value.
	 */
	public String getYear()
	{
		// getYear, getMonth and getDate need at least 8 characters, or substring throws.
		return value.substring(0, 4);
	}

	/**
	 * Get the MM of the date time value.
	 */
	public String getMonth()
	{
		return value.substring(4, 6);
	}

	/**
	 * Get the DD of the date time value.
	 */
	public String getDate()
	{
		return value.substring(6, 8);
	}
	
	/**
	 * Main for testing the <code>DTField</code> class
	 */
	public static void main(String[] args)
	{
		// Prints "2004:01:10:00:00:00-0500".
		DTField dt = new DTField("20040110-0500");
		System.out.println(dt.toCOASFormat());
	}
}
