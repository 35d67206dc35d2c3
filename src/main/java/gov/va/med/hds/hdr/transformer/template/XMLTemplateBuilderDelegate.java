package gov.va.med.hds.hdr.transformer.template;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class XMLTemplateBuilderDelegate implements TemplateBuilderDelegate 
{
	private static final String XP_INSTANCE		= "instance[@type='TYPE' and @role='ROLE']";
	private static final String XP_ATTRIBUTE	= "attribute[@name='NAME' and @type='TYPE']";
	private static final String XP_FIELD			= "field[@name='NAME']";
	
	/** Creates an attribute
	 * @param name
	 * @param type
	 * @return Object.  It is the responsibility of the caller to add it to the parent.
	 */
	public Object createAttribute(String name, String type)
	{
		// The element is detached, and the caller attaches it through addContent.
		Element domainValue = DocumentHelper.createElement("attribute");
		domainValue.addAttribute("name", name);
		domainValue.addAttribute("type", type);
		
		return domainValue;
	}
	
	
	/** Creates an instance
	 *
	 *
	 * @param instanceData
	 * @return Object.  It is the responsibility of the caller to add it to the parent.
	 */
	public Object createInstance(InstanceData instanceData)
	{
		Element instance = DocumentHelper.createElement("instance");
		instance.addAttribute("type", instanceData.getType());
		// A role-less segment has the empty string as its role, which is written and later matched
		// as "".
		instance.addAttribute("role", instanceData.getRole());

		return instance;
	}
	
	
	/** Creates a field
	 * @param name
	 * @param type
	 * @return Object.  It is the responsibility of the caller to add it to the parent.
	 */
	public Object createField(String name, String type)
	{

		Element field = DocumentHelper.createElement("field");
		field.addAttribute("name", name);
	
		return field;
	}

	/** Adds content to a parent element
	 * @param parent
	 * @param name
	 * @param content
	 */
	public void addContent(Object parent, String name, Object content)
	{
		// Parent and content must both be dom4j Elements. The name is ignored because the element
		// already carries its own name attribute.
		Element parentElement = (Element) parent;
		Element contentElement = (Element) content;
		
		
		parentElement.add(contentElement);
	}
	
	public void appendFieldValue(Object parent, Object f, String text, char separator)
	{

		Element field = (Element) f;
		String value = field.getText();
		// A separator of 0 means no separator is added, and empty existing text gets no leading
		// separator. For example, "a" with ';' and "b" becomes "a;b".
		if (value.length() > 0 && separator > 0)
		{
			value = value + separator;
		}
		value = value + text;
		
		field.setText(value);
	}
	
	
	
	public void setFieldValue(Object parent, Object field, String value)
	{
		((Element)field).setText(value);
	}
	
	
	

	/** Locates an attribute.  This step is only performed to complete the path.
	 * @param parent
	 * @param name
	 * @param type
	 * @return an Object to be used as the parent for further path resolution.
	 */
	public Object getAttributeHavingNameAndType(Object parent, final String name, final String type)
	{
		Object obj = null;
		
		List l = filterChildren((Element) parent, 
				new Filter()
		{		
			public boolean matches(Object o)
			{
				Element e = (Element) o;
				// Every child element named "attribute" must carry both name and type, or the
				// lookup fails.
				return e.getName().equals("attribute") 
						&& e.attribute("name").getText().equals(name)
						&& e.attribute("type").getText().equals(type);
			};
		});
		
		// With duplicates, the last match, which is the most recently added, wins.
		if (l != null && l.size() > 0) obj = l.get(l.size() - 1);
		
		return obj;
	}
		
	
	public Object getFieldHavingName(Object parent, final String name)
	{
		Object obj = null;
		
		List l = filterChildren((Element) parent,
				new Filter()
		{	
			public boolean matches(Object o)
			{
				Element e = (Element) o;
				return e.getName().equals("field") 
							&& e.attribute("name").getText().equals(name);
			};
		});
		
		if (l != null && l.size() > 0) obj = l.get(l.size() - 1);
		
		return obj;		
	}
	
		
	

	/** Locates an instance
	 * @param parent
	 * @param instanceData
	 * @return an Object to be used as the parent for further path resolution.
	 */
	public Object getInstanceHavingTypeAndRole(Object parent, final InstanceData instanceData) 
	{
		Object obj = null;
		List l = filterChildren((Element) parent,
				new Filter()
		{
			public boolean matches(Object o)
			{
				Element e = (Element) o;
				// Type and role are compared exactly, and an instance element lacking either one
				// fails the lookup.
				return e.getName().equals("instance") 
						&& e.attribute("type").getText().equals(instanceData.getType())
						&& e.attribute("role").getText().equals(instanceData.getRole());
			};
		});
		if (l != null && l.size() > 0) obj = l.get(l.size() - 1);
		return obj;
	}


	private List filterChildren(Element parent, Filter filter)
	{
		List matches = new ArrayList();
		// Only direct children are searched, never deeper descendants.
		List children = parent.elements();
		for (final Object o : children)
		{
			if (filter.matches(o))
			{
				matches.add(o);
			}
		}
		return matches;
	}
	
	
	private interface Filter
	{
		public boolean matches(Object o);
	}

	
}
