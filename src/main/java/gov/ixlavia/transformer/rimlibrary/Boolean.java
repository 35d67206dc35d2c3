/*
 * A boolean value that, like every DomainValue, can be flagged absent with a coded reason. The
 * constructors build it from a primitive, a string or another instance, and equals adds the value
 * test to the absent and reason test of DomainValue.equals. Serialization appends absent and
 * reason after the default fields.
 */
package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A boolean domain value that may be marked as absent.
 */
public class Boolean extends DomainValue
{
    public boolean booleanValue;

    public Boolean()
    {
    }

    public Boolean(boolean booleanValue)
    {
        this.booleanValue = booleanValue;
    }

    public Boolean(String booleanStr)
    {
        // valueOf gives true only for "true" in any case; any other text, or null, gives false.
        this.booleanValue = java.lang.Boolean.valueOf(booleanStr);
    }

    public Boolean(Boolean bool)
    {
        this.absent    = bool.absent;
        // The reason is cloned so the copy and the source never share a QualifiedCode.
        if (bool.reason != null)
            this.reason = (QualifiedCode)bool.reason.clone();
        this.booleanValue = bool.booleanValue;
    }
    
    public Object clone()
    {
        return new Boolean(this);
    }

    public void print(String indent)
    {
        // When absent, only the absent marker and its reason are printed, never the value.
        if (printAbsent(indent)) return;

        System.out.println(indent + "boolean: " + booleanValue);
    }
    
    public String toString()
    {
        return "  boolean: " + booleanValue;
    }

    /**
     * This overloads rather than overrides equals(Object), so it runs only when the argument is
     * statically typed Boolean.
     */
    public boolean equals(Boolean bool)
    {
        return super.equals(bool) &&
               this.booleanValue == bool.booleanValue;
    }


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

        // The reads must match the writes in writeObject: absent first, then reason.
        absent        = in.readBoolean();
        reason        = (QualifiedCode) in.readObject();
    }


     // For test purpose only
     public static void main(String[] args)
     {
         Boolean bool1=new Boolean(true);
         bool1.absent=true;
         bool1.reason=new QualifiedCode(new AuthorityID(1, "Me"), "One");

         Boolean bool2=new Boolean();
         bool2.absent=true;
         bool2.reason=new QualifiedCode(new AuthorityID(1, "Me"), "One");

         // This pair differs in booleanValue (true against false), so the result is false whatever
         // the reasons compare as.
         System.out.println("bool1("+bool1+").equal(bool2)("+bool2+"): "+bool1.equals(bool2));

         bool2=new Boolean(false);
         // bool2 is not absent while bool1 is, so DomainValue.equals already fails.
         System.out.println("bool1("+bool1+").equal(bool2)("+bool2+"): "+bool1.equals(bool2));

         bool2=new Boolean(true);
         System.out.println("bool1("+bool1+").equal(bool2)("+bool2+"): "+bool1.equals(bool2));

         bool2=bool1;
         // The same reference passes the identity test in DomainValue.equals and equal
         // booleanValue, so this prints true.
         System.out.println("bool1("+bool1+").equal(bool2)("+bool2+"): "+bool1.equals(bool2));
     }

}
