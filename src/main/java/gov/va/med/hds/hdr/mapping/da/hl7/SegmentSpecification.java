package gov.va.med.hds.hdr.mapping.da.hl7;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Spring bean describing one segment of a message: the regex a raw segment must match, its name,
 * the fields mapped from it and the specifications that may follow it. A repeating segment lists
 * itself among its nexts.
 */
public class SegmentSpecification
{
    private String name;

    private Pattern pattern;

    private List mappedFields;

    private List nexts = new ArrayList();

    /**
     * True when the whole raw segment text matches the pattern.
     */
    public boolean matches(String segmentText)
    {
        return pattern.matcher(segmentText).matches();
    }

    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @param pattern The regex over the whole raw segment, e.g. "OBX\|.*".
     */
    public void setPattern(String pattern)
    {
        this.pattern = Pattern.compile(pattern);
    }

    /**
     * @return Returns the mapped fields, a list of Field; null when none is mapped.
     */
    public List getMappedFields()
    {
        return mappedFields;
    }

    /**
     * @param mappedFields The mapped fields to set.
     */
    public void setMappedFields(List mappedFields)
    {
        this.mappedFields = mappedFields;
    }

    /**
     * @return Returns the specifications that may follow; empty, never null, for the last one.
     */
    public List getNexts()
    {
        return nexts;
    }

    /**
     * @param nexts The nexts to set.
     */
    public void setNexts(List nexts)
    {
        this.nexts = nexts;
    }
}
