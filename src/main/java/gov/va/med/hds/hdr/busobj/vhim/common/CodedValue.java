/*
 * Represents a coded value as a serializable value object with equality, hashing and dom4j XML
 * output. It holds a coding system, code set, code, display name and version. Setters turn empty
 * strings into null. Equality and hashing rest on coding system, code set, code and version only,
 * so two values that differ only in displayName are equal and hash alike, though displayName is
 * still written to XML.
 */
package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.xml.XmlSerializer;

import java.io.Serializable;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Models a coded value for domains that have a value and a corresponding code.
 *  
 * 
 */
public class CodedValue implements Serializable, XmlSerializer
	{

	private String codingSystem;

	private String code;

	private String codeSet;

	private String displayName;

	private String version;

	public CodedValue()
		{
		}

	public String getCode()
		{
		return this.code;
		}

	public void setCode(String code)
		{
		// The same empty-to-null rule applies in all five setters, so no field ever holds an empty
		// string.
		this.code = ((null == code) || (0 == code.length())) ? null : code;
		}

	public String getCodeSet()
		{
		return this.codeSet;
		}

	public void setCodeSet(String codeSet)
		{
		this.codeSet = ((null == codeSet) || (0 == codeSet.length())) ? null : codeSet;
		}

	public String getCodingSystem()
		{
		return this.codingSystem;
		}

	public void setCodingSystem(String codingSystem)
		{
		this.codingSystem = ((null == codingSystem) || (0 == codingSystem.length())) ? null : codingSystem;
		}

	public String getDisplayName()
		{
		return this.displayName;
		}

	public void setDisplayName(String displayName)
		{
		this.displayName = ((null == displayName) || (0 == displayName.length())) ? null : displayName;
		}

	public String getVersion()
		{
		return this.version;
		}

	public void setVersion(String version)
		{
		this.version = ((null == version) || (0 == version.length())) ? null : version;
		}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object codedValue)
		{
		// A null or non-CodedValue argument yields false. Otherwise fields are checked in the
		// order codingSystem, codeSet, code, version, stopping at the first mismatch. A pair
		// matches when both are the same reference, both satisfy BeanHelper.isNull, or
		// String.equals holds.
		boolean result = (this == codedValue);
		if (!result && codedValue instanceof CodedValue)
			{
			CodedValue cv = (CodedValue) codedValue;
			String codingSystem = cv.getCodingSystem();
			String codeSet = cv.getCodeSet();
			String code = cv.getCode();
			String version = cv.getVersion();
			try
				{
				result = ((codingSystem == this.codingSystem
						|| (BeanHelper.isNull(codingSystem) && BeanHelper.isNull(this.codingSystem)) || (null != codingSystem && codingSystem
						.equals(this.codingSystem))));
				if (result)
					{
					result = ((codeSet == this.codeSet
							|| (BeanHelper.isNull(codeSet) && BeanHelper.isNull(this.codeSet)) || (null != codeSet && codeSet.equals(this.codeSet))));
					if (result)
						{
						result = ((code == this.code
								|| (BeanHelper.isNull(code) && BeanHelper.isNull(this.code)) || (null != code && code.equals(this.code))));
						if (result)
							{
							result = ((version == this.version
									|| (BeanHelper.isNull(version) && BeanHelper.isNull(this.version)) || (null != version && version
									.equals(this.version))));
							}
						}
					}
				}
			catch (Exception e)
				{
				// Any exception during comparison is treated as inequality.
				result = false;
				}
			}
		return result;
		}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
		{
		// Seed 7, then for each non-null field below, hash = 27*hash + field hash; null fields are
		// skipped, matching equals, where two nulls are equal. Example: only code "A" (hash 65)
		// gives 27*7+65 = 254. The int arithmetic wraps on overflow.
		int hash = 7;
		hash = (getCodingSystem() != null ? 27 * hash + getCodingSystem().hashCode() : hash);
		hash = (getCodeSet() != null ? 27 * hash + getCodeSet().hashCode() : hash);
		hash = (getCode() != null ? 27 * hash + getCode().hashCode() : hash);
		hash = (getVersion() != null ? 27 * hash + getVersion().hashCode() : hash);
		return hash;
		}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString()
		{
		return BeanHelper.objectToString(this);
		}

	/* (non-Javadoc)
	 * @see gov.va.med.hds.hdr.xml.XmlSerializer#toXml()
	 */
	public Element toXml()
		{
		// Elements come from the shared default dom4j factory and are returned without a parent
		// document.
		DocumentFactory df = DocumentFactory.getInstance();
		Element cv = df.createElement("codedValue");
		// Null fields become empty elements. Children are always written in the order
		// codingSystem, code, codeSet, displayName, version, which differs from the order equals
		// checks them.
		cv.addElement("codingSystem").addText(this.codingSystem != null ? this.codingSystem : "");
		cv.addElement("code").addText(this.code != null ? this.code : "");
		cv.addElement("codeSet").addText(this.codeSet != null ? this.codeSet : "");
		cv.addElement("displayName").addText(this.displayName != null ? this.displayName : "");
		cv.addElement("version").addText(this.version != null ? this.version : "");
		return cv;
		}
	}
