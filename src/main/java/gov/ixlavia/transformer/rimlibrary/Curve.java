package gov.ixlavia.transformer.rimlibrary;

/**
 * Non-tabular (x-y pair) data in report (e.g., blood level curve). This class
 * is not in the current DMIM; however, it is required in several classes in
 * order to map the data from Word to a database..
 */
 public class Curve extends DomainValue
{
// values: An ordered set of x-y pairs.
    XYPair      values[];
 
// xUnits: The units assigned to the x-axis.
    QualifiedCode xUnits;

// yUnits: The units assigned to the y-axis.
    QualifiedCode yUnits;

    public Curve()
    {
    }

    /**
     * null entries in values are skipped, as is either unit when null.
     */
    public void print(String indent)
    {
        if (printAbsent(indent)) return;

        if (values != null)
            for (int i=0; i<values.length; i++)
                if (values[i] != null)
                    values[i].print(indent);
        
        if (xUnits != null)
        {
            System.out.print(indent + "xUnits: ");
            xUnits.print("");
        }
        if (yUnits != null)
        {
            System.out.print(indent + "yUnits: ");
            yUnits.print("");
        }
    }

    /**
     * null pairs add nothing to the string. Curves whose null entries sit in different places can
     * therefore print alike.
     */
    public String toString()
    {
        StringBuffer curveStr = new StringBuffer();
        
        if (values != null)
            for (int i=0; i<values.length; i++)
                if (values[i] != null)
                    curveStr.append(values[i].toString());
        
        if (xUnits != null)
        {
            curveStr.append("  xUnits: ");
            curveStr.append(xUnits.toString());
        }
        if (yUnits != null)
        {
            curveStr.append("  yUnits: ");
            curveStr.append(yUnits.toString());
        }
        
        return curveStr.toString();
    }
    
    /**
     * values must have the same length and match pair by pair in order. A null entry matches only
     * null; the units must match the same way.
     */
    public boolean equals(Curve c)
    {
        if (c == null)
            return false;
        
        if (!super.equals(c))
            return false;
        
        if (xUnits == null) 
        {
            if (c.xUnits != null)
                return false;
        }
        else if (!xUnits.equals(c.xUnits))
            return false;
        
        if (yUnits == null) 
        {
            if (c.yUnits != null)
                return false;
        }
        else if (!yUnits.equals(c.yUnits))
            return false;
        
        if (values == null) 
        {
            if (c.values != null)
                return false;
        }
        else
        {
            if (c.values == null || values.length != c.values.length)
                return false;
            
            for (int i=0; i<values.length; i++)
            {
                if (values[i] == null) 
                {
                    if (c.values[i] != null)
                        return false;
                }
                else if (!values[i].equals(c.values[i]))
                    return false;
            }
        }
        return true;
    }
}
