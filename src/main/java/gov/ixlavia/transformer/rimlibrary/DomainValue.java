package gov.ixlavia.transformer.rimlibrary;

import java.io.Serializable;

public abstract class DomainValue implements Serializable
{
  // absent: Indicates of the value is absent for FOL purposes.
  public boolean absent;

  // reason: The reason the value is absent
  public QualifiedCode reason;

  public abstract void print(String indent);

  /**
   * other must be a DomainValue, or the cast throws ClassCastException. Only absent and reason are
   * compared; reason matches by reference or by its own equals.
   */
  public boolean equals(Object other)
  {
    boolean match = false;

    if (null == other)
      return false;

    DomainValue dv = (DomainValue)other;

    if (!(match = (this == dv)))
      if (match = (absent == dv.absent))
        if (!(match = (reason == dv.reason)))
          if (null != reason)
            return reason.equals(dv.reason);

    return match;
  }

  // Create a domain value given the class name
  public DomainValue buildDomainValue(String    classname)
    throws Exception
  {
    // classname is a simple name in this package; for example "DateTime" loads
    // gov.ixlavia.transformer.rimlibrary.DateTime. The class needs a public no-arg constructor.
    Object                  m_object    = null;
    Class                   m_class     = null;

    m_class = Class.forName("gov.ixlavia.transformer.rimlibrary." + classname);
    m_object = m_class.newInstance();

    return (DomainValue)m_object;
  }

  /**
   * Prints the reason and returns true when absent, so callers return at once. reason must be
   * non-null whenever absent is set.
   */
  public boolean printAbsent(String indent)
  {
    if (!absent)
      return false;

    System.out.println(indent + "Value absent:  ");
    reason.print(indent);

    return true;
  }


}
