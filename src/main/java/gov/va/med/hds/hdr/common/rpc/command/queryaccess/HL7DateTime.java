package gov.va.med.hds.hdr.common.rpc.command.queryaccess;

import java.util.GregorianCalendar;

/**
 * This class provides the functionality to format date-time values to produce
 * the dates needed to query the Domain Repository.
 */
public class HL7DateTime {

    /**
     * Each field is a two-digit string, except yyyy, which has four. A field stays null when the
     * input lacked that part. The values persist between calls, and parseDateTime clears them
     * first.
     */
    private String yyyy;

    private String mm;

    private String dd;

    private String hh;

    private String mins;

    private String ss;

    /**
     * Indexed by month minus one. February is handled separately in getLastDayOfTheMonth for leap
     * years.
     */
    private static String[] lastDayOfTheMonths = { "31", "28", "31", "30",
            "31", "30", "31", "31", "30", "31", "30", "31" };

    private StringBuffer dateBuffer = null;

    /**
     * Construct an HL7DateTime object.
     */
    public HL7DateTime() {
        dateBuffer = new StringBuffer();
    }

    /**
     * Parse an HL7 date/time string and return the date as a String containing
     * the <b>yyyymmdd</b> format, followed by <b>hhmmss</b> when a time is
     * given.
     * 
     * @param dateTime
     *            The date to be formatted.
     * @return The date as a <b>yyyymmdd[hhmmss]</b> String.
     */
    public String formatStartDate(String dateTime) {

        int dateTimeLength = dateTime.length();

        // An empty start becomes the lower bound "18000101". Missing month or day becomes "01",
        // and the time is appended only when an hour was given. "200002" gives "20000201", and
        // "2000021" gives "2000021000000".
        if (dateTime != null && dateTimeLength == 0)
            return "18000101";
        parseDateTime(dateTime);
        dateBuffer.setLength(0);
        dateBuffer.append(yyyy);
        if (mm != null && !mm.equals("00"))
            dateBuffer.append(mm);
        else
            dateBuffer.append("01");
        if (dd != null && !dd.equals("00"))
            dateBuffer.append(dd);
        else
            dateBuffer.append("01");
        if (hh != null) {
            dateBuffer.append(hh);
            if (mins != null)
                dateBuffer.append(mins);
            else
                dateBuffer.append("00");
            if (ss != null)
                dateBuffer.append(ss);
            else
                dateBuffer.append("00");
        }

        return dateBuffer.toString();
    }

    /**
     * Parse an HL7 date/time string and return the date as a String containing
     * the <b>yyyymmddhhmmss</b> format.
     * 
     * @param dateTime
     *            The date to be formatted.
     * @return The date as a <b>yyyymmddhhmmss</b> String.
     */
    public String formatEndDate(String dateTime) {

        int dateTimeLength = dateTime.length();

        // An empty end becomes the upper bound "25001231235959". Missing parts take their latest
        // value. "200002" gives "20000229235959", and "2005" gives "20051231235959".
        if (dateTime != null && dateTimeLength == 0)
            return "25001231235959";
        parseDateTime(dateTime);
        dateBuffer.setLength(0);
        dateBuffer.append(yyyy);
        if (mm != null && !mm.equals("00"))
            dateBuffer.append(mm);
        else {
            // The month field is set here, not just appended, because getLastDayOfTheMonth below
            // needs a month.
            mm = "12";
            dateBuffer.append(mm);
        }

        if (dd != null && !dd.equals("00"))
            dateBuffer.append(dd);
        else {
            dateBuffer.append(getLastDayOfTheMonth(yyyy, mm));
        }

        if (hh != null) {
            dateBuffer.append(hh);
            if (mins != null)
                dateBuffer.append(mins);
            else
                dateBuffer.append("59");
            if (ss != null)
                dateBuffer.append(ss);
            else
                dateBuffer.append("59");
        } else
            dateBuffer.append("235959");

        return dateBuffer.toString();
    }

    /**
     * Reset the state of all date-time components.
     */
    public void clearDateTime() {
        yyyy = null;
        mm = null;
        dd = null;
        hh = null;
        mins = null;
        ss = null;
    }

    /**
     * Return this object as a String.
     * 
     * @return The String form.
     */
    public String toString() {
        return "yyyy " + yyyy + " mm " + mm + " dd " + dd + " hh " + hh
                + " mins " + mins + " ss " + ss;
    }

    /**
     * Parse a date-time String into the constituent components.
     * 
     * @param dateTime
     *            The date-time to be formatted.
     */
    private void parseDateTime(String dateTime) {

        // Null or empty input returns without clearing, so fields from an earlier call stay.
        if (null == dateTime || 0 >= dateTime.length())
            return;

        clearDateTime();

        // cut off fractional seconds and time zone
        dateTime = stripUnused(dateTime);

        int dateTimeLength = dateTime.length();

        // The first eight characters are the date and the rest is the time. "20000215103" splits
        // into "20000215" and "103".
        if (dateTimeLength <= 8) {
            parseDate(dateTime);
        } else {
            parseDate(dateTime.substring(0, 8));
            parseTime(dateTime.substring(8, dateTimeLength));
        }

    }

    /**
     * Determine if the date provided is for a leap year.
     * 
     * @param yyyy
     *            The year portion of a date value.
     * @return True if this is a leap year, false otherwise.
     */
    private boolean isLeapyear(String yyyy) {
        // GregorianCalendar's rule makes 2000 a leap year and 1900 not.
        int year = Integer.parseInt(yyyy);
        GregorianCalendar cal = new GregorianCalendar();
        return cal.isLeapYear(year);
    }

    /**
     * Parse the date portion of a date-time value.
     * 
     * @param aDate
     *            The date portion of a date-time value.
     */
    private void parseDate(String aDate) {

        String date = aDate;

        // set a 0 on odd length strings
        int dateLength = date.length();
        // An odd length gets a trailing "0", so "20001" is read as "200010", year 2000 and month
        // 10.
        if (dateLength % 2 != 0) {
            date += '0';
            ++dateLength;
        }

        if (dateLength == 4)
            yyyy = date;
        else if (dateLength == 6) {
            yyyy = date.substring(0, 4);
            mm = date.substring(4, 6);
        } else if (dateLength == 8) {
            yyyy = date.substring(0, 4);
            mm = date.substring(4, 6);
            dd = date.substring(6, 8);
        }
    }

    /**
     * Parse the time portion of a date-time value.
     * 
     * @param aTime
     *            The time portion of a date-time value.
     */
    private void parseTime(String aTime) {

        String time = aTime;

        // set a 0 on odd length strings
        int timeLength = time.length();
        // An odd length gets a trailing "0", so "103" is read as "1030", 10:30.
        if (timeLength % 2 != 0) {
            time += '0';
            ++timeLength;
        }

        if (timeLength == 2)
            hh = time;
        else if (timeLength == 4) {
            hh = time.substring(0, 2);
            mins = time.substring(2, 4);
        } else if (timeLength == 6) {
            hh = time.substring(0, 2);
            mins = time.substring(2, 4);
            ss = time.substring(4, 6);
        }

    }

    /**
     * Cut a date-time string off at the first '.', or else at the first '-'
     * or '+'.
     * 
     * @param aDate
     *            The date-time String to preprocess.
     * @return the date-time String without fractional seconds or time zone.
     */
    private String stripUnused(String aDate) {

        int index = -1;
        String strippedDate = aDate;

        // A '.' takes precedence. Without one, the first '-' is used, and if there is none, the
        // first '+'. "20050315103000.12-0500" gives "20050315103000".
        if ((index = aDate.indexOf('.')) != -1)
            strippedDate = aDate.substring(0, index);
        else if ((index = aDate.indexOf('-')) != -1
                || (index = aDate.indexOf('+')) != -1)
            strippedDate = aDate.substring(0, index);
        return strippedDate;
    }

    private String getLastDayOfTheMonth(String yyyy, String mm) {

        // mm must parse to a month from 1 to 12 for the table lookup.
        int month = Integer.parseInt(mm);

        if (month == 2)
            if (isLeapyear(yyyy))
                return "29";
            else
                return "28";
        else
            return lastDayOfTheMonths[month - 1];
    }

    /**
     * Prints both bounds for the argument, or for "200002" when no argument is given.
     */
    public static void main(String args[]) {
        String aDate = "200002";
        if (args.length == 1)
            aDate = args[0];
        HL7DateTime hL7DateTime = new HL7DateTime();
        System.out.println(hL7DateTime.formatStartDate(aDate));
        System.out.println(hL7DateTime.formatEndDate(aDate));
    }
}
