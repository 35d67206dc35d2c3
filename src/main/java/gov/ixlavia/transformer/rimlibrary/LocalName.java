package gov.ixlavia.transformer.rimlibrary;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Identifier for product name (plan, domain identifier, or internal system). This class is not in the current DMIM; However,
 * several classes make use of it, so it is included in this DMIM..
 */

public class LocalName extends DomainValue
{
// value Plan name (e.g., a group plan name, an individual plan name, "Universal Plan").
    public String value;

    /**
     * value stays null, and print shows "null".
     */
    public LocalName()
    {
    }

    public LocalName(String value)
    {
        this.value = value;
    }

    /**
     * reason is cloned; the value string is shared.
     */
    public LocalName(LocalName ln)
    {
        this.absent  = ln.absent;
        if (ln.reason != null)
            this.reason  = (QualifiedCode)ln.reason.clone();
        this.value   = ln.value;
    }
    
    public Object clone()
    {
        return new LocalName(this);
    }

    public void print(String indent)
    {
        if (printAbsent(indent)) return;

        System.out.println(indent + "LocalName: " + value);
    }

    public String toString()
    {
        String indent = "  ";
        return  indent + "LocalName: " + value;
    }
    
    /**
     * Overloads equals(Object). A null value matches only null.
     */
    public boolean equals(LocalName pt)
    {
        if (pt == null)
            return false;

        if (!super.equals(pt))
            return false;

        if (value == null) {
            if (pt.value != null)
                return false;
        }
        else if (!value.equals(pt.value))
            return false;

        return true;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof LocalName))
            return false;
        return equals((LocalName) obj);
    }

    public int hashCode()
    {
        return value == null ? 0 : value.hashCode();
    }

    /**
     * absent then reason, after the default fields. readObject reads them in this order.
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
