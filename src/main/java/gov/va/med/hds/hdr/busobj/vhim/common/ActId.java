/*
 * Holds a three-part identifier (namespace, root value, extension value) as a serializable value
 * object that can be compared, hashed and written to a dom4j element. Each setter stores an empty
 * string as null, so equals, hashCode and toXml only ever see null or non-empty text.
 */
package gov.va.med.hds.hdr.busobj.vhim.common;

import gov.ixlavia.common.util.BeanHelper;
import gov.va.med.hds.hdr.xml.XmlSerializer;

import java.io.Serializable;

import org.dom4j.DocumentFactory;
import org.dom4j.Element;

/**
 * Identifier made of a namespace, an extension value and a root value.
 * 
 */
public class ActId implements Serializable, XmlSerializer
	{

	private String namespace;

	private String extValue;

	private String rootValue;


	public ActId()
		{
		}

	public String getExtValue()
		{
		return this.extValue;
		}

	public void setExtValue(String extValue)
		{
		// Null and empty both become null, so the getter never returns an empty string;
		// setNamespace and setRootValue follow the same rule.
		this.extValue = (null == extValue || 0 == extValue.length()) ? null : extValue;
		}

	public String getNamespace()
		{
		return this.namespace;
		}

	public void setNamespace(String namespace)
		{
		this.namespace = (null == namespace || 0 == namespace.length()) ? null : namespace;
		}

	public String getRootValue()
		{
		return this.rootValue;
		}

	public void setRootValue(String rootValue)
		{
		this.rootValue = (null == rootValue || 0 == rootValue.length()) ? null : rootValue;
		}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
		{
		// Parts are compared namespace first, then root, then extension, and the first mismatch
		// ends the checks; a part matches when both are the same reference, both pass
		// BeanHelper.isNull, or String.equals holds.
		boolean result = (this == obj);
		if (!result && obj instanceof ActId)
			{
			ActId actId = (ActId) obj;
			String namespace = actId.getNamespace();
			String rootValue = actId.getRootValue();
			String extValue = actId.getExtValue();
			try
				{
				result = ((namespace == this.namespace
						|| (BeanHelper.isNull(namespace) && BeanHelper.isNull(this.namespace)) || (null != namespace && namespace
						.equals(this.namespace))));
				if (result)
					{
					result = ((rootValue == this.rootValue
							|| (BeanHelper.isNull(rootValue) && BeanHelper.isNull(this.rootValue)) || (null != rootValue && rootValue
							.equals(this.rootValue))));
					if (result)
						{
						result = ((extValue == this.extValue
								|| (BeanHelper.isNull(extValue) && BeanHelper.isNull(this.extValue)) || (null != extValue && extValue
								.equals(this.extValue))));
						}
					}
				}
			catch (Exception e)
				{
				// Any exception raised while comparing is reported as inequality instead of
				// propagating.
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
		// Seed 3, then each non-null part gives 27 times the running hash plus its own hash, and a
		// null part leaves the value unchanged; for example, only extValue "a" (hash 97) gives
		// 27*3+97 = 178.
		int hash = 3;
		hash = (getExtValue() != null ? 27 * hash + getExtValue().hashCode() : hash);
		hash = (getNamespace() != null ? 27 * hash + getNamespace().hashCode() : hash);
		hash = (getRootValue() != null ? 27 * hash + getRootValue().hashCode() : hash);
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
		Element result = DocumentFactory.getInstance().createElement("actId");
		// Null parts are written as empty elements, so an absent part and an empty one look the
		// same in the XML.
		result.addElement("namespace").addText(this.namespace != null ? this.namespace : "");
		result.addElement("extValue").addText(this.extValue != null ? this.extValue : "");
		result.addElement("rootValue").addText(this.rootValue != null ? this.rootValue : "");
		return result;
		}
	}
