package gov.ixlavia.common.util;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.io.ClassPathResource;

/**
 * A set of methods to centralize handling of Date/Time stamps.
 * 
 * @see  java.text.DateFormat
 * @see  java.text.SimpleDateFormat
 */
public class DateTimeUtility {
	/**
	 * The standard zoned format being used.
	 */
	public static final DateFormat stdDateFmt = new  SimpleDateFormat("yyyyMMddHHmmss.SSSZ");
	public static final String formatFull = "yyyyMMddHHmmss.SSS";
	public static final String formatTZ = "Z";
	private static final String tzIndicators = "[-+]";

	/**
	 * The {Properties} object containing a lookup table of the timezones,
	 * loaded from the classpath.
	 */
	private static Properties timezones = null;

	private static final Pattern iso8824_1987;
	private static final Pattern iso8601_1988;
	
	private static final int DATETIME_GROUP 	= 1;
	/**
	 * These group numbers are used against both patterns, so any change to either regex must keep
	 * groups 9–12 in place.
	 */
	private static final int TIMEZONE_GROUP 	= 9;
	private static final int TZ_SIGN_GROUP 		= 10;
	private static final int TZ_HOUR_GROUP 		= 11;
	private static final int TZ_MINUTE_GROUP 	= 12;

	private static final int YEAR_PRECISION 	= 4;
	private static final int MONTH_PRECISION 	= 6;
	private static final int DAY_PRECISION 		= 8;
	private static final int HOUR_PRECISION 	= 10;
	private static final int MINUTE_PRECISION 	= 12;
	private static final int SECOND_PRECISION 	= 14;
	
	static {
		try {
			// Load the property file containing the timezone mappings. 
			timezones = new Properties();
				
			// The table is created before loading, so if loading fails it stays empty and every
			// lookup falls back to its default.
			InputStream in = (new ClassPathResource("gov/va/med/hds/hdr/config/vista.tz")).getInputStream();
			try {
				timezones.load(in);
			}
			finally {
				in.close();
			}
		}
		catch (FileNotFoundException fnf) {
			IMSException.getIMSException("Missing file: vista.tz", fnf);
		}
		catch (IOException ie) {
			IMSException.getIMSException("Unable to access vista.tz", ie);
		}
		catch (Exception e) {
			IMSException.getIMSException("Exception loading vista.tz file", e);
		}

		// Groups are 1 date/time, 2–7 year to second, 8 milliseconds, 9 zone, 10 sign, 11 zone
		// hours and 12 zone minutes. The lookbehinds allow 4, 6, 8, 10, 12 or 14 digits, with
		// milliseconds only after seconds. For example, "20060215122738.5-0800" gives group 1
		// "20060215122738.5" and group 9 "-0800".
		final String iso8824_1987Regex = "^((\\d{4})(?:(?<=\\d{4})(\\d{2})(?:(?<=\\d{6})(\\d{2})(?:(?<=\\d{8})(\\d{2})(?:(?<=\\d{10})(\\d{2})(?:(?<=\\d{12})(\\d{2})(?:\\.(\\d{1,3}))?)?)?" +
				")?)?)?)(([-+])(\\d{2})(?<=\\d{2})(\\d{2}))?$";
		iso8824_1987 = Pattern.compile(iso8824_1987Regex);
		// Groups are numbered as in the other pattern. A trailing "Z" fills group 9 but leaves
		// groups 10–12 null.
		final String iso8601_1988Regex = "((\\d{4})-(\\d{2})-(\\d{2})(?:T(\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,3}))??)??)??)(([-+])(\\d{2}):(\\d{2})|Z)??";
		iso8601_1988 = Pattern.compile(iso8601_1988Regex);
	}

	/**
	 * Determines if the date has a timezone and breaks them up, returning the string array
	 * with the 0 element being the date/Time and the 1 element being the timezone
	 * (or the default timezone).
	 */
	public static final String[] splitTimeZone(String strDate) {
		String[] dt = new String[]{strDate, "+0000"}; 
		Matcher matcher = iso8824_1987.matcher(strDate);
		
		if (matcher.matches()) {
			dt[0] = matcher.group(DATETIME_GROUP);
			// end() is -1 when the zone group took no part, which keeps the "+0000" default. A
			// string the pattern rejects is returned whole as the date/time.
			int last = matcher.end(TIMEZONE_GROUP);
			if (strDate.length() == last) {
				dt[1] = matcher.group(TIMEZONE_GROUP);
			}
		}
		
		return dt;		
	}

	/**
	 * Given a 4-14 digit DateTime value, add the missing
	 * field to create a 14 digit value
	 */
	private static final String completeDateTime(String dttm) {
		StringBuilder complete = new StringBuilder(dttm);
		
		/* From the original date, add the parts to the new date */
		switch (dttm.length()) {
			// The cases fall through on purpose. A year or month is completed to its last instant
			// and a day or finer to its first: "2006" gives "20061231235959.999", "200602" gives
			// "20060228235959.999" and "20060215" gives "20060215000000.000". Any other length,
			// such as input already holding milliseconds, comes back unchanged.
			case YEAR_PRECISION:
				complete.append("12");

			case MONTH_PRECISION:
				/* determine the correct number of days for the month */
				Calendar cal = GregorianCalendar.getInstance();
				
				/* Take advantage of no validation */
				cal.set(Integer.parseInt(complete.substring(0, 4)), Integer.parseInt(complete.substring(4)) - 1, 1);
				// getActualMaximum is always 28–31, so the day is always two digits.
				complete.append(cal.getActualMaximum(Calendar.DATE));
				
				/* Append the remaining time */
				complete.append("235959.999");
				break;
	
			case DAY_PRECISION:
				complete.append("00");
	
			case HOUR_PRECISION:
				complete.append("00");
				
			case MINUTE_PRECISION:
				complete.append("00");
				
			case SECOND_PRECISION:
				complete.append(".000");
				
				break;
		} 

		return complete.toString();
	}
	
	/**
	 * This method will retrieve the timezone information for this location.
	 * 
	 * @param locationId - Unique Identifier for this "location".
	 * @return the timezone to use, or null if none is known.
	 */
	public static final TimeZone getTimezoneFor(String locationId, String defaultZone) {
		// A zone mapped to the location wins over defaultZone, so in normalizeDateString the
		// string's own offset applies only to unmapped locations.
		String zone = timezones.getProperty(locationId, defaultZone);
		
		return (null != zone) ? TimeZone.getTimeZone(zone) : null;
	}

	/**
	* Takes a string date as an argument and Normalizes
	* an incoming date to the default date/time format 
	* for this utility.
	* @param strDate
	* @param locationId
	* @return String
	*/
	public static final String normalizeDateString(String strDate, String locationId) {
		// don't process a null value.
		if (null != strDate) {
			// Simplify the creation of the time zone
			String[] dt_tz = splitTimeZone(strDate);

			// Complete the date to have a .### 
			String dt = completeDateTime(dt_tz[0]);
			
			// Use Java supplied class with Default UTC offsets
			TimeZone tZone = getTimezoneFor(locationId, "GMT"+dt_tz[1]);
			
			// At least 14 digits are written, so partial input comes back completed. For example,
			// "200602" with zone -0800 and no mapping gives "20060228235959-0800".
			int dtOutLength = Math.min(Math.max(dt_tz[0].length(), SECOND_PRECISION), formatFull.length());

			// Manage the input and output formats to use substrings to control the parts retrieved
			DateFormat dtIn = new SimpleDateFormat(formatFull);
			DateFormat dtOut = new SimpleDateFormat(formatFull.substring(0, dtOutLength)+formatTZ);

			// set the timezones so the date stream is normalized.
			dtIn.setTimeZone(tZone);
			dtOut.setTimeZone(tZone);
			
			// With a ParsePosition, parse returns null instead of throwing, and the input is then
			// returned unchanged.
			Date d = dtIn.parse(dt, new ParsePosition(0));
			
			if (null != d && dt_tz[0].length() <= formatFull.length()) strDate = dtOut.format(d);
		}
		
		return strDate;
	}

	/**
	 * Retrieve the current time since it may be need to be compared/calculate to results
	 * from the messages. 
	 *
	 * @return The current system time.
	 */
	public static String getCurrentTime() {
		SimpleDateFormat df = new  SimpleDateFormat("yyyyMMddHHmmss.SSSZ");
		return df.format(Calendar.getInstance().getTime());
	}

	/**
	 * Compares the date/Time string to see if it a date only value without a 
	 * precision of less than days.
	 * 
	 * @param isoFormattedDate The date/Time stamp to look at for the precision
	 * 
	 * @return boolean  true/false
	 */
	public static boolean isDateOnly(String isoFormattedDate) {
		// This accepts eight digits, optionally followed by an all-zero time with zero
		// milliseconds, then an optional ±HHMM zone. "20060215000000.000-0500" matches;
		// "20060215120000" does not.
		return (isoFormattedDate.matches("\\d{8}(?:(?:00){1,3}(?:\\.0{1,3})?)?(?:[-+]\\d{4})?"));
	}
	
 	/**
	 * @param milliseconds
	 * @return local time as ISO TimeStamp
	 */
	public static String getISOTime(long milliseconds) {
		return getISOTime(milliseconds, null);
	}


	/**
	 * Will reduce a valid DateTime Stamp of 1700x to 17x.
	 * @param isoDate DateTime Stamp
	 * @return DateTime Stamp of 17x form
	 */
	public static String formatMDate(final String isoDate) {
		String defDate = isoDate;
		
		if (null != defDate && defDate.length() >= DAY_PRECISION) {
			// Input shorter than 8 characters is returned as is. Only a "-" zone is cut off; a "+"
			// zone stays in the result. The year drops by 1700, so "20060215-0800" gives
			// "3060215".
			defDate = defDate.split("-")[0];
			int isoYear = Integer.parseInt(defDate.substring(0, 4)) - 1700;
			
			defDate = isoYear+defDate.substring(4);
		}
		
		return defDate;
	}
	
	/**
	 * @param milliseconds
	 * @return local time as ISO TimeStamp
	 */
	public static String getISOTime(long milliseconds, TimeZone timezone) {
		String format = "yyyyMMddHHmmss.SSSZ";
		DateFormat df = new  SimpleDateFormat(format);
		if (null!=timezone) df.setTimeZone(timezone);
		return df.format(new Date(milliseconds));
	}
	
	/**
	 * @return the index of the first of the given characters found in str, or -1
	 */
	private static int contains(String str, String chars) {
		int idx = -1;
		// chars is spliced into a regex character class and also scanned as a list. Characters are
		// tried in list order, so the index is that of the first listed character present, not the
		// leftmost match. With tzIndicators, a "-" is found before a "+".
		String regex = new StringBuffer(".*[").append(chars).append("].*").toString();
		
		if (str.matches(regex)) {
			for (int i=0; i<chars.length();i++) {
				if (-1!=(idx=str.indexOf(chars.charAt(i)))) return idx;
			}
		}
		
		return idx;
	}

	/** 
	 * @param isoTime
	 * @return Miliseconds since Jan 1, 1970 based upon input isoTime
	 */
	public static long getMilliSecond(String isoTime) {
		int tzOffset = contains(isoTime, tzIndicators);
		
		//Isolate dateTime from timezone indicator
		String dateTime = 0 > tzOffset ? isoTime : isoTime.substring(0, tzOffset);
		
		// fractional digits beyond the third are dropped
		if (dateTime.length() > formatFull.length()) {
			isoTime = isoTime.substring(0, formatFull.length()) + isoTime.substring(dateTime.length());
			dateTime = dateTime.substring(0, formatFull.length());
		}
		
		//Get supported format from current format
		StringBuffer format = new StringBuffer(formatFull.substring(0, dateTime.length()));

		//Add timezone if included in isoTime
		if (-1 < tzOffset) format.append(formatTZ);

		// The pattern is cut to the length of the date part, so "200602151227-0800" uses
		// "yyyyMMddHHmm" plus "Z". Parsing is lenient, so out-of-range fields roll over. An
		// unparseable string throws IllegalArgumentException.
		SimpleDateFormat df = new  SimpleDateFormat(format.toString());
		Date date = df.parse(isoTime, new ParsePosition(0));
		
		
		if (null==date) throw new IllegalArgumentException("Invalid timeStr: " +isoTime);
		
		return date.getTime();
	}
	
	public static boolean validateISOTime(String timeStamp) {
		int tsLength = timeStamp.length();
		
		// 23 is the longest accepted form: 14 digits, "." plus 3 millisecond digits, and a
		// 5-character zone.
		if (23 >= tsLength && YEAR_PRECISION <= tsLength) {
			Matcher match = iso8824_1987.matcher(timeStamp);
			
			if (match.matches()) {
				TimeZone tz = null;
				String strTZ = match.group(TIMEZONE_GROUP);
				
				/* Force remove the negative sign on the timezone
				 * the timezone gets blown away if the string is 
				 * generated with a negative timezone, since
				 * GMT-0000 doesn't exist.
				 */
				if ("-0000".equals(strTZ)) timeStamp = timeStamp.replace('-', '+');
				
				if (null!=strTZ) tz = TimeZone.getTimeZone("GMT"+strTZ);
				
				// This is a round trip: parse, format again in the same zone, trim to the input's
				// precision and compare. A field that rolled over under lenient parsing, such as
				// day 30 in "20060230", changes the text and so yields false.
				String ts = getISOTime(getMilliSecond(timeStamp), tz);
				
				//Make sure time zone is same as original
				if (null!=strTZ) {
					int tzOffset = contains(timeStamp, tzIndicators);
					int tstzOff = contains(ts, tzIndicators);
					
					// The reformatted digits are kept up to the input's zone position, then the
					// zone is appended. For input "200602151227-0800", "20060215122700.000-0800"
					// becomes "200602151227-0800".
					ts = ts.substring(0, tzOffset)+ts.substring(tstzOff);
				}
				else ts = ts.substring(0, timeStamp.length());
				
				return ts.equals(timeStamp);
			}
		}
		
		return false;
	}
	
	//Example: 2006-02-15T12:27:38.000-08:00
	//Date and time follows the ISO 8601 standard
	//	CCYY-MM-DDThh:mm:ss
	//Format Description:
	//	CC = century   
	//	YY = year   
	//	MM = month   
	//	DD = day   
	//	T   = start of the time section   
	//	hh = hour   
	//	mm = minute   
	//	ss = second
	public static String convertISOTimeFormat(String oldISO) {
		Matcher match = iso8601_1988.matcher(oldISO);

		if (!match.matches()) {
			throw new IllegalArgumentException("Invalid ISO 8601-1988 time format: " +oldISO);
		}

		String dateTime = match.group(DATETIME_GROUP);
		
		String tzone = (null != match.group(TZ_SIGN_GROUP)) ? match.group(TZ_SIGN_GROUP) + match.group(TZ_HOUR_GROUP) + match.group(TZ_MINUTE_GROUP) : match.group(TIMEZONE_GROUP);
		
		String inFormat = (null == match.group(5)) ? "yyyy-MM-dd" : (null == match.group(7)) ? "yyyy-MM-dd'T'HH:mm" : (null == match.group(8)) ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd'T'HH:mm:ss.SSS";
		DateFormat dfIn = new SimpleDateFormat(inFormat);
		if (null!=tzone) {
			String tzoneStr = "GMT"+("Z".equals(tzone)?"+0000":tzone);
			dfIn.setTimeZone(TimeZone.getTimeZone(tzoneStr));
		}

		Date dt = dfIn.parse(dateTime, new ParsePosition(0));

		DateFormat dfOut = new SimpleDateFormat(DateTimeUtility.formatFull+(null!=tzone?formatTZ:""));
		return dfOut.format(dt);
	}
	
	public static String formatDBTime(String oTime) {
		String nTime = null;
		
		try {
			nTime = convertISOTimeFormat(oTime);
		}
		catch (Exception e) {
			// The fallback reads a compact ISO 8824 string and formats it in the default zone.
			// Either way, only the first 14 characters (yyyyMMddHHmmss) are kept.
			nTime= getISOTime(getMilliSecond(oTime));
		}

		nTime = nTime.substring(0, 14);
		
		return nTime;
	}
	

	public static String formatDBLongTime(String oTime) throws Exception {
		String nTime = null;
		
		try {
			nTime = convertISOTimeFormat(oTime);
		}
		catch (Exception e) {
			nTime= getISOTime(getMilliSecond(oTime));
		}

		// This drops the "." at index 14, so "20060215122738.123-0800" gives "20060215122738123".
		nTime = nTime.substring(0, 14)+nTime.substring(15, 18);
		
		return nTime.toString();
	}
	
	public static String formatTimeStamp(String oTime) {
		// The input needs at least 14 characters. The appended zone is always the host's current
		// offset, the last five characters of getCurrentTime. On a host at -0800, "20060215122738"
		// gives "20060215122738.000-0800".
		StringBuffer nTime = new StringBuffer(oTime.substring(0, 14)); 

		if (oTime.length()> 14) {
			nTime.append(".").append(oTime.substring(14));
		}
		else {
			nTime.append(".000");
		}
		
		String ct = DateTimeUtility.getCurrentTime();
		nTime.append(ct.substring(ct.length()-5));
		
		return nTime.toString();
	}
	
	public static void usage() {
		System.out.println("Usage: ");
		System.out.println("\tDateTimeUtility -d YYYYMMDDHH24MISS.SSS[-0500]  or");
		System.out.println("\tDateTimeUtility -t 1051765200000");
	}

	public static String formatISODate(String aDate, String aFormat)  {
		int timeZoneIndex = -1;
		int zIndex = -1;
		String dateSansTimeZone = aDate;
		String inputFormat = "yyyy";
		String timeZone = "+0000";
		String formatSansTimeZone = aFormat;


		// A "-" is sought before a "+", and everything from it on is kept as zone text. On any
		// failure, the error goes to IMSException and the input is returned unchanged.
		try {
			//Support full format, more specified format.
			if ((timeZoneIndex=aDate.indexOf('-')) != -1) {
				timeZone = aDate.substring(timeZoneIndex);
				dateSansTimeZone = aDate.substring(0, timeZoneIndex);
			}
			else if ((timeZoneIndex=aDate.indexOf('+')) != -1) {
				timeZone = aDate.substring(timeZoneIndex);
				dateSansTimeZone = aDate.substring(0, timeZoneIndex);
			}

			int dateLength = dateSansTimeZone.length();
			if (dateLength > 4) {
				if (aDate.indexOf('.') != -1) {
					inputFormat = "yyyyMMddHHmmss.SSS";
				}
				else {
					inputFormat = "yyyyMMddHHmmss.SSS".substring(0, dateLength);
				}
			}
			
			//support input date, allowing the output of specific areas
			if ((zIndex=aFormat.indexOf("Z")) != -1) {
				// A "Z" in the output format cuts the format there, and the input's zone text is
				// appended as is. ("20060215122738-0800", "yyyyMMddZ") gives "20060215-0800".
				formatSansTimeZone = aFormat.substring(0, zIndex); 
			}
			
			/*
			 * Could optimize if we was always expecting the same input and output
			 * formats but since we have multiple routines that assume a transform
			 * from one domain to another, looking like the make-up would probably
			 * be a bit confusing.
			 */
			DateFormat dfInput = new SimpleDateFormat(inputFormat);
			DateFormat dfOutput = new SimpleDateFormat(formatSansTimeZone);
 
			// Non-lenient, so out-of-range fields fail here instead of rolling over.
			dfInput.setLenient(false);
			dfOutput.setLenient(false);

			Date date = dfInput.parse(dateSansTimeZone);

			aDate = dfOutput.format(date);

			if (zIndex != -1) aDate += timeZone;
		}
		catch(Exception e){
			IMSException.getIMSException("An error occurred while formatting the date: "+aDate, e);
		}

		return aDate;
	}
	
	/**
	 * Transforms an ISO 8601 date time stamp into an "MDate" number of the form
	 * YYYMMDD.HHmmss, the year being offset by 1700.
	 */
	public static Double isoTime2Double(String isoDate) {
		Double retVal;
		
		if (isoDate != null && isoDate.length() >= YEAR_PRECISION) {
			// The zone and milliseconds are dropped and a partial date is zero-filled.
			// "20060215122738.000-0800" gives 3060215.122738 and "2006" gives 3060000.0. Trailing
			// zeros of the time are lost in the Double, so "200602151200" gives 3060215.12. Input
			// shorter than 4 characters gives 0.0.
			isoDate = isoDate.split(tzIndicators)[0].split("\\.")[0];
			int dateMaxIndex = (isoDate.length() >= DAY_PRECISION) ? DAY_PRECISION : isoDate.length();
			String datePart = isoDate.substring(0, dateMaxIndex) + "0000".substring(0, DAY_PRECISION - dateMaxIndex);
			String timePart = (isoDate.length() > dateMaxIndex) ? isoDate.substring(dateMaxIndex) : "0"; 
	
			datePart = Integer.parseInt(datePart.substring(0, 4)) - 1700 + datePart.substring(4);
			
			retVal = new Double(datePart + "." + timePart);
		}
		else {
			retVal = new Double(0);
		}
		
		return retVal;
	}

	/**
	 * Converts a number from the form YYYMMDD. represented by a Double, 
	 * and converts it to a Date time stamp of ISO 8601, in the form: YYYYMMDDHHmmss,
	 * but allow for reduced precision as needed when the timestamp does not
	 * conform to a full timestamp.
	 */
	public static String double2ISOTime(Double d) {
		StringBuffer sbISOTime = new StringBuffer();
		
		if (d != null) {
			String sd = d.toString();
			String[] parts = sd.split("\\.");
	
			// Only a seven-digit integer part is decoded, covering years 1800–2699;
			// Double.toString prints such values in plain notation. A zero month ends the output
			// at the year, and a zero day ends it at the month.
			if (parts.length == 2 && parts[0].length() == 7) {
				sbISOTime.append(Integer.parseInt(parts[0].substring(0, 3)) + 1700);
				
				int month = Integer.parseInt(parts[0].substring(3,5));
				int day = Integer.parseInt(parts[0].substring(5));
	
				if (month > 0) {
					if (month < 10) sbISOTime.append("0");
					sbISOTime.append(month);
					
					if (day > 0) {
						if (day < 10) sbISOTime.append("0");
						sbISOTime.append(day);
						
						int timeValue = Integer.parseInt(parts[1]);
		
						if (timeValue > 0) {
							sbISOTime.append(parts[1]);
							
							//Make sure time is divisible by 2 to force a precision on the output
							if (parts[1].length() == 1 || parts[1].length() == 3 || parts[1].length() == 5) sbISOTime.append("0");
						}
					}
				}
			} else {
				sbISOTime.append("0");
			}
		} else {
			sbISOTime.append("0");
		}
		
		return sbISOTime.toString();
	}
	
	/**
	 * Main for testing the conversion of the doubleTime to a ISO format and back into the 
	 * string.
	 */
	public static void main(String[] args) {
		System.out.println("null = "+ isoTime2Double(null));
		System.out.println("0 = "+ isoTime2Double("0"));
		System.out.println("2006 = "+ isoTime2Double("2006"));
		System.out.println("200601 = "+ isoTime2Double("200601"));
		System.out.println("20060101 = "+ isoTime2Double("20060101"));
		System.out.println("2006010112 = "+ isoTime2Double("2006010112"));
		System.out.println("200601011225 = "+ isoTime2Double("200601011225"));
		System.out.println("20060101122552 = "+ isoTime2Double("20060101122552"));
		System.out.println("20060101122552.000 = "+ isoTime2Double("20060101122552.000"));
		System.out.println("20060101122552.000-700 = "+ isoTime2Double("20060101122552.000-700"));
		
		System.out.println("null = "+ double2ISOTime(null));
		System.out.println("0.0 = "+ double2ISOTime(new Double(0)));
		System.out.println("3060000.0 = "+ double2ISOTime(new Double(3060000)));
		System.out.println("3060100.0 = "+ double2ISOTime(new Double(3060100)));

		System.out.println("3060101.0 = "+ double2ISOTime(new Double(3060101)));
		System.out.println("3060101.1 = "+ double2ISOTime(new Double(3060101.1)));

		System.out.println("3060101.12 = "+ double2ISOTime(new Double(3060101.12)));

		System.out.println("3060101.122 = "+ double2ISOTime(new Double(3060101.122)));

		System.out.println("3060101.1225 = "+ double2ISOTime(new Double(3060101.1225)));
		System.out.println("3060101.12255 = "+ double2ISOTime(new Double(3060101.12255)));
		System.out.println("3060101.122552 = "+ double2ISOTime(new Double(3060101.122552)));
	}
}
