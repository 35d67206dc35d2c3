/*
 * Holds a start and a stop time as strings on top of the DomainValue absent state. The no-argument
 * constructor sets both to an empty string, while the two-argument one stores whatever it is
 * given, including null. validateTimeSpan checks both strings through DateTimeUtility, then their
 * order, and returns a new copy. main prints equality results for a few sample pairs.
 */
package gov.ixlavia.transformer.rimlibrary;

import gov.ixlavia.common.util.DateTimeUtility;

/**
 * Time span with start and stop times.
 */
public class TimeSpan extends DomainValue
{
  // Default to empty strings to avoid null pointers.
  private final String emptyString = new String();

  public String start_time;
  public String stop_time;

  public TimeSpan()
  {
        // emptyString is already set here because field initializers run before the constructor
        // body.
        start_time = emptyString;
        stop_time = emptyString;
  }

  public TimeSpan(String start_time, String stop_time)
  {
    this.start_time = start_time;
    this.stop_time = stop_time;
  }

  public void print(String indent) {
    if (printAbsent(indent) == false) {
        System.out.println(new StringBuffer(indent).append("TimeSpan start: ").append(start_time).append("  stop: ").append(stop_time).toString());
    }
  }

  public String toString() {
    return new StringBuffer("  TimeSpan start: ").append(start_time).append("  stop: ").append(stop_time).toString();
  }

  public boolean equals(TimeSpan ts) {
        if (ts == null)
            return false;

        boolean match = false;

        // If the base check passes, both fields being the same references (both null included) is
        // a match. Otherwise start and stop must be non-null on this side and equal by
        // String.equals. Example: a shared start with stop "x" against a separate "x" object gives
        // true.
        match = super.equals(ts);
        if ((match) &&
            ((!(match = (start_time == ts.start_time && stop_time == ts.stop_time))) &&
             ((match = (null != start_time && true == start_time.equals(ts.start_time) && null != stop_time))))) {
          match = (true == stop_time.equals(ts.stop_time));
        }

        return match;
  }



  // Validates both times as ISO times; throws if start_time is later than stop_time.
  public static TimeSpan validateTimeSpan(TimeSpan timeSpan) throws Exception {
    DateTimeUtility.validateISOTime(timeSpan.start_time);
    DateTimeUtility.validateISOTime(timeSpan.stop_time);
    
    DateTimeUtility.getCurrentTime();
    // The times are compared as strings, character by character: "20050102..." against
    // "20050103..." first differ at the eighth character, where 2 is below 3, so no exception is
    // thrown.
    if(timeSpan.start_time.compareTo(timeSpan.stop_time) > 0) {
      throw new Exception("start_time is later than stop time.");
    }
	return new TimeSpan(timeSpan.start_time, timeSpan.stop_time);
  }


  public static void main(String[] args) {
    TimeSpan ts1 = new TimeSpan("20050102094900.325-0700", "20050103094900.325-0700");
    ts1.absent = true;
    ts1.reason = new QualifiedCode(new AuthorityID(1, "Me"), "One");
    TimeSpan ts2 = new TimeSpan();
    ts2.absent = true;
    ts2.reason = new QualifiedCode(new AuthorityID(1, "Me"), "One");
    System.out.println(new StringBuffer("ts1(").append(ts1).append(").equal(ts2)(").append(ts2).append("): ").append(ts1.equals(ts2)));
    ts2 = new TimeSpan("20050102094900.325-0700", "20050104094900.325-0700");
    System.out.println(new StringBuffer("ts1(").append(ts1).append(").equal(ts2)(").append(ts2).append("): ").append(ts1.equals(ts2)));
    ts2 = new TimeSpan("20050102094900.325-0700", "20050103094900.325-0700");
    ts1.absent = false;
    ts1.reason = null;
    System.out.println(new StringBuffer("ts1(").append(ts1).append(").equal(ts2)(").append(ts2).append("): ").append(ts1.equals(ts2)));
    ts2 = ts1;
    System.out.println(new StringBuffer("ts1(").append(ts1).append(").equal(ts2)(").append(ts2).append("): ").append(ts1.equals(ts2)));
  }
}
