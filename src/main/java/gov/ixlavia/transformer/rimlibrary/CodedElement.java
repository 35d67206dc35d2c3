package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Data class that is part of a PublishableDocument submission. This may be a
 * reference to a hierarchical code structure defined in an internal, external,
 * or PMRA-proprietary code structure. This class is not in the current DMIM;
 * however, several classes make use of it, so it is included..
 */
public class CodedElement extends DomainValue
{
// a_qualified_code: Reference to a value in a coding system.
    public QualifiedCode a_qualified_code;

// preferred_text: Textual depiction that should be used when communicated to
//                       a human. This is not necessarily the preferred_term in terminological terms.
    public String        preferred_text  = "";

    /**
     * The no-arg form leaves a non-null empty code and empty text. The two-argument form stores
     * its arguments as given, null included.
     */
    public CodedElement()
    {
        a_qualified_code  = new QualifiedCode();
        preferred_text    = "";
    }

    public CodedElement(QualifiedCode a_qualified_code
                        , String      preferred_text)
    {
        this.a_qualified_code   = a_qualified_code;
        this.preferred_text     = preferred_text;
    }
    
    /**
     * An absent value prints only its reason. The code and text are skipped.
     */
    public void print(String indent)
    {
        if (printAbsent(indent)) return;

        if (a_qualified_code != null)
        {
            System.out.print(indent + "coded element: ");
            a_qualified_code.print("");
        }
        System.out.println(indent + "preferred_text: "  + preferred_text);
    }
    
    /**
     * A null code is left out of the string entirely rather than shown as null.
     */
    public String toString()
    {
        StringBuffer ceStr = new StringBuffer();
        if (a_qualified_code != null)
        {
            ceStr.append("  coded element: ");
            ceStr.append(a_qualified_code.toString());
        }
        ceStr.append("  preferred_text: "  + preferred_text);
        return ceStr.toString();
    }
    
    /**
     * Overloads equals(Object), so the fields here are compared only when the static type is
     * CodedElement. A null field matches only a null field.
     */
    public boolean equals(CodedElement mc)
    {
        if (mc == null)
            return false;
        
        if (!super.equals(mc))
            return false;
        
        if (a_qualified_code == null) 
        {
            if (mc.a_qualified_code != null)
                return false;
        }
        else if (!a_qualified_code.equals(mc.a_qualified_code))
            return false;
        
        if (preferred_text == null) 
        {
            if (mc.preferred_text != null)
                return false;
        }
        else if (!preferred_text.equals(mc.preferred_text))
            return false;
        
        return true;
    }
    
    /**
     * absent then reason, appended after the default fields. readObject reads them in the same
     * order.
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
