package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A date-time in the Gregorian calendar.
 * <p>
 * This element can be in either year, month, day, (YYYYMMDD) format or in
 * YYYYMMDDHHMMSS format. Also, it must
 * contain leading zeros when they are part of the date (e.g., 20020329). Some
 * values include: 2007 (year only) 200703 (year and month only) 20070309 (year
 * - month - day) 200603091542 (year - month - day - hour of the day[24-hr.] -
 * minute) 20070310114043 (year - month - day - hour of the day[24-hr.] - minute
 * - second)
 */
public class DateTime extends DomainValue
{
// value: The date-time string.
    public String value = "";

// relationalOperator: Use by DateTime if a range of date-times is to be
//                        represented by the model (normally for use as an argument in
//                        a query). Valid values are >, >=, >~, <, <=, <~ corresponding
//                        to the similar relational operators. The value is empty if this
//                        is a definite value.
    public QualifiedCode relationalOperator;
             
// accuracy: Amount of difference permitted between the DateTime value
//                 present in this object and the date-time the database will use
//                 (only relevant in queries). This amount of difference is
//                 normal distributed around this date-time, with the last digit
//                 specified being the standard deviation. It is encoded in the
//                 digits of this DateTime, starting at the point precision was
//                 lost (e.g. if the DateTime is 20030418193243 and the accuracy is 0.8,
//                        the resulting interpretation is 20030417091243 -
//                 20030419093243).
    public NumericValue accuracy;

// accuracyContext: Indicates what the accuracy given by DateTime applies to.
//    - EXAMPLE SNOMED Context Qualifiers: Exactly (=), Approximately
//                            (~), Units (units), Questionable (?), Standard deviation (SD)
    public QualifiedCode accuracyContext;

// accuracyUnit: Code that identifies the unit used for accuracy.
//                                    - EXAMPLE CDISC: Year, Month, Day, Hour
    public QualifiedCode accuracyUnit;
    
    /**
     * Only this form sets relationalOperator, to authority 2 with empty naming entity and code.
     * The other constructors leave it null, so new DateTime() and new DateTime("") are not equal.
     */
    public DateTime()
    {
        value               = "";
        relationalOperator  = new QualifiedCode(new AuthorityID(2,""), "");
    }

    /**
     * value is stored as given. A null value then matches only another null value.
     */
    public DateTime(String value)
    {
        this.value          = value;
    }
    
    public DateTime(String value
                    , QualifiedCode   relationalOperator)
    {
        this.value          = value;
        this.relationalOperator = relationalOperator;
    }

    public DateTime(String value
                    , NumericValue   accuracy)
    {
        this.value          = value;
        this.accuracy       = accuracy;
    }
    
    /**
     * Nested codes and accuracy are cloned so the copy can be changed alone. The value string is
     * shared.
     */
    public DateTime(DateTime d)
    {
        this.absent  = d.absent;
        if (d.reason != null)
            this.reason  = (QualifiedCode)d.reason.clone();
        this.value   = d.value;
        if (d.relationalOperator != null)
            this.relationalOperator  = (QualifiedCode)d.relationalOperator.clone();
        if (d.accuracy != null)
            this.accuracy  = (NumericValue)d.accuracy.clone();
        if (d.accuracyContext != null)
            this.accuracyContext  = (QualifiedCode)d.accuracyContext.clone();
        if (d.accuracyUnit != null)
            this.accuracyUnit  = (QualifiedCode)d.accuracyUnit.clone();
    }
    
    /**
     * Returns a DateTime built by the copy constructor, so the nested fields are independent
     * copies.
     */
    public Object clone()
    {
        return new DateTime(this);
    }
    
    public void print(String indent)
    {
        if (printAbsent(indent)) return;
        
        System.out.println(indent + "DateTime: " + value);
        if (relationalOperator != null)
        {
            System.out.print(indent + "relationalOperator: ");
            relationalOperator.print("");
        }
        // accuracy prints itself with no label of its own.
        if (accuracy != null)
        {
            accuracy.print(indent);
        }
        if (accuracyContext != null)
        {
            System.out.print(indent + "accuracyContext: ");
            accuracyContext.print("");
        }
        if (accuracyUnit != null)
        {
            System.out.print(indent + "accuracyUnit: ");
            accuracyUnit.print("");
        }
    }
    
    public String toString()
    {
        StringBuffer dtStr = new StringBuffer();
        dtStr.append("  DateTime: " + value);
        if (relationalOperator != null)
        {
            dtStr.append("  relationalOperator: ");
            dtStr.append(relationalOperator.toString());
        }
        // accuracy is appended without a label, directly after the relational operator.
        if (accuracy != null)
            dtStr.append(accuracy.toString());
        if (accuracyContext != null)
        {
            dtStr.append("  accuracyContext: ");
            dtStr.append(accuracyContext.toString());
        }
        if (accuracyUnit != null)
        {
            dtStr.append("  accuracyUnit: ");
            dtStr.append(accuracyUnit.toString());
        }
        return dtStr.toString();
    }


    /**
     * Overloads equals(Object). The value and the four optional parts must each match, and a null
     * part matches only null.
     */
    public boolean equals(DateTime dt)
    {
        if (dt == null)
            return false;
        
        if (!super.equals(dt))
            return false;
        
        if (value == null) 
        {
            if (dt.value != null)
                return false;
        }
        else if (!value.equals(dt.value))
            return false;
        
        if (relationalOperator == null) 
        {
            if (dt.relationalOperator != null)
                return false;
        }
        else if (!relationalOperator.equals(dt.relationalOperator))
            return false;
        
        if (accuracy == null) 
        {
            if (dt.accuracy != null)
                return false;
        }
        else if (!accuracy.equals(dt.accuracy))
            return false;
        
        if (accuracyContext == null) 
        {
            if (dt.accuracyContext != null)
                return false;
        }
        else if (!accuracyContext.equals(dt.accuracyContext))
            return false;
        
        if (accuracyUnit == null) 
        {
            if (dt.accuracyUnit != null)
                return false;
        }
        else if (!accuracyUnit.equals(dt.accuracyUnit))
            return false;
        
        return true;
    }
    
    /**
     * absent then reason, after the default fields. readObject reads them back in this order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();

        // absent: Indicates of the value is absent for FOL purposes.
        // reason: The reason the value is absent
        out.writeBoolean(absent);
        out.writeObject(reason);
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();

        absent        = in.readBoolean();
        reason        = (QualifiedCode) in.readObject();
    }

}
