package gov.va.med.hds.hdr.transformer.hl7.parser.tokenfilter;

import gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent;
import gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter;

/**
 * The AbstractTokenFilter class defines the base token filter functions.
 * 
 *
 */
public abstract class AbstractTokenFilter implements HL7ParserTokenFilter {
	
	/**
	 * Only events whose segment name and field, component and subcomponent indices all match reach
	 * doFilter.
	 */
	protected String segmentName;
	
	protected int fieldIndex;
	
	protected int componentIndex;
	
	protected int subcomponentIndex;
	
	/**
	 * The constructor.
	 * 
	 * @param segmentName   The segment name that this token filter applies to.
	 * @param fieldIndex The field index that this token filter applies to.
	 * @param componentIndex The component index that this token filter
	 *                              applies to.
	 * @param subcomponentIndex The sub-component index that this token filter
	 *                                  applies to.
	 */
	public AbstractTokenFilter(String segmentName, int fieldIndex,
			int componentIndex, int subcomponentIndex) {
		super();
		
		// The setters validate, so construction fails with IllegalArgumentException on an empty or
		// null name or a negative index.
		setSegmentName(segmentName);
		setFieldIndex(fieldIndex);
		setComponentIndex(componentIndex);
		setSubcomponentIndex(subcomponentIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter#applyFilter(java.lang.String, gov.va.med.hds.hdr.hl7.parser.HL7MessageParserEvent)
	 */
	public void applyFilter(String segmentName, HL7MessageParserEvent event) {
		// Case-sensitive name match and exact index match; every other event passes through
		// unchanged.
		if (getSegmentName().equals(segmentName)) {
			// Is this for this sub-component?
			if ((event.getFieldIndex() == getFieldIndex()) &&
				(event.getComponentIndex() == getComponentIndex()) &&
				(event.getSubcomponentIndex() == getSubcomponentIndex())) {
				
				doFilter(event);
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see gov.va.med.hds.hdr.hl7.parser.tokenfilter.HL7ParserTokenFilter#getTokenFilterKey()
	 */
	public String getTokenFilterKey() {
		// For example segment "PID", field 3, component 1, subcomponent 0 gives "PID-3.1.0".
		return segmentName + "-" + fieldIndex + "." + componentIndex + "." + subcomponentIndex;
	}
	
	/**
	 * Do the actual filtering.
	 * 
	 * @param event The sub-component event.
	 */
	protected abstract void doFilter(HL7MessageParserEvent event);
	
	/**
	 * @return component index
	 */
	public int getComponentIndex() {
		return componentIndex;
	}
	/**
	 * @param componentIndex the component index to set
	 */
	public void setComponentIndex(int componentIndex) {
		
		// Zero is allowed; only negative indices are rejected.
		if (componentIndex < 0) {
			throw new IllegalArgumentException("Invalid component index ("
					+ componentIndex + ").");
		}
		
		this.componentIndex = componentIndex;
	}
	
	/**
	 * @return field index
	 */
	public int getFieldIndex() {
		return fieldIndex;
	}
	/**
	 * @param fieldIndex the field index to set
	 */
	public void setFieldIndex(int fieldIndex) {
		
		// Zero is allowed; only negative indices are rejected.
		if (fieldIndex < 0) {
			throw new IllegalArgumentException("Invalid field index ("
					+ fieldIndex + ").");
		}
		
		this.fieldIndex = fieldIndex;
	}
	
	/**
	 * @return segment name
	 */
	public String getSegmentName() {
		return segmentName;
	}
	/**
	 * @param name the segment name to set
	 */
	public void setSegmentName(String name) {
		
		// The name must be non-null and non-empty, which keeps applyFilter from failing on null.
		if ((name == null) || (name.length() == 0)) {
			throw new IllegalArgumentException("Invalid segment name ("
					+ name + ").");
		}
		
		this.segmentName = name;
	}

	/**
	 * @return sub-component index
	 */
	public int getSubcomponentIndex() {
		return subcomponentIndex;
	}
	/**
	 * @param subcomponentIndex the sub-component index to set
	 */
	public void setSubcomponentIndex(int subcomponentIndex) {
		
		// Zero is allowed; only negative indices are rejected.
		if (subcomponentIndex < 0) {
			throw new IllegalArgumentException("Invalid subcomponent index ("
					+ subcomponentIndex + ").");
		}
		
		this.subcomponentIndex = subcomponentIndex;
	}
}
