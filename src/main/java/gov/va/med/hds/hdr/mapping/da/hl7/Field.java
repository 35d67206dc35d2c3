package gov.va.med.hds.hdr.mapping.da.hl7;

import java.util.List;

/**
 * Plain bean holding a field index, a regex and a list of instructions, stored as given with no
 * checks.
 */
public class Field
{
    private int index;
    
    private String regex;
    
    private List instructions;
    
    /**
     * @return Returns the index.
     */
    public int getIndex()
    {
        return index;
    }
    
    /**
     * @param index The index to set.
     */
    public void setIndex(int index)
    {
        this.index = index;
    }
    
    /**
     * @return Returns the instructions.
     */
    public List getInstructions()
    {
        return instructions;
    }
    
    /**
     * @param instructions The instructions to set.
     */
    public void setInstructions(List instructions)
    {
        this.instructions = instructions;
    }

    /**
     * @return Returns the regex.
     */
    public String getRegex()
    {
        return regex;
    }

    /**
     * @param regex The regex to set.
     */
    public void setRegex(String regex)
    {
        this.regex = regex;
    }
    
}
