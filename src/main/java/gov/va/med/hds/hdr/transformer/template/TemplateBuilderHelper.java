package gov.va.med.hds.hdr.transformer.template;

public class TemplateBuilderHelper 
{
	
	private TemplateBuilderDelegate templateBuilderDelegate = null;
	
	/** Constructor
	 * @param templateBuilderDelegate
	 */
	public TemplateBuilderHelper(TemplateBuilderDelegate templateBuilderDelegate)
	{
		this.templateBuilderDelegate = templateBuilderDelegate;
	}
	
	private Object buildAttribute(String name, String type)
	{
		return templateBuilderDelegate.createAttribute(name, type);
	}
	
	
	private boolean isLeafNode(String path)
	{
		return path.indexOf('.') == -1;
	}
	
	
	private String getNextInstanceFromPath(String path)
	{
		// Returns the segment up to and including the first ')', e.g. "r(T).x" gives "r(T)".
		return path.substring(0, path.indexOf(")") + 1);
	}
	
	
	private String getRemainderPath(String path)
	{
		// Adding 2 assumes a '.' follows the ')'. A path ending right after ')' makes the index
		// run past the end and throws.
		return path.substring(path.indexOf(')') + 2);// skip the ')' and the following '.'
	}

	
	/** This method processes the path, locates the instance(s) of interest, or creates them as required.
	 * @param parent
	 * @param path
	 * @param createInstance
	 * @return Object that is an instance
	 * @throws TemplateBuildingException
	 */
	public Object getInstance(Object parent, String path, boolean createInstance) throws TemplateBuildingException
	{
		Object instance = null;
		Object nextNode = null;
		

		String rawInstanceData = getNextInstanceFromPath(path);
		String pathRemainder = getRemainderPath(path);
		InstanceData instanceData = new InstanceData(rawInstanceData);

		
		
		// When createInstance is set, the last instance segment is always newly created, even if a
		// match already exists, while earlier segments reuse the last match. For "a(A).b(B).x", A
		// is reused and B is created.
		if (isLeafNode(pathRemainder) && createInstance)
		{
			// We will try to create one and add it to the parent
			// We have a created instance
			nextNode = templateBuilderDelegate.createInstance(instanceData);
			
			// Add it to our parent
			templateBuilderDelegate.addContent(parent, instanceData.getRole(), nextNode);
		}
		else
		{
			// It's somewhere in the heirarchy
			nextNode = templateBuilderDelegate.getInstanceHavingTypeAndRole(parent, instanceData);
			// Missing intermediate nodes are created whatever the flags say, so the rest of the
			// path always has a parent.
			if (nextNode == null)
			{
				// It wasn't found so we need to create it now instead.  Attempting to continue processing
				// w/o creating this instance will seriously damage the ability to process the requested path.
				nextNode = templateBuilderDelegate.createInstance(instanceData);
				templateBuilderDelegate.addContent(parent, instanceData.getRole(), nextNode);
			}
		}		
		
		if (isLeafNode(pathRemainder))
		{
			instance = nextNode;
		}
		else
		{
			instance = getInstance(nextNode, pathRemainder, createInstance);
		}

		return instance;
		
	}
	
	

	/** This method processes the path, locates the instance(s) of interest, or creates them as required.
	 * @param parent
	 * @param path
	 * @param type
	 * @param createInstance
	 * @param createAttribute
	 * @return Object the located or created attribute.
	 * @throws TemplateBuildingException
	 */
	public Object getAttribute(Object parent, String path, String type, boolean createInstance, boolean createAttribute) throws TemplateBuildingException
	{
		Object attribute = null;
		
		// A leaf path is the attribute name itself, with no type in parentheses.
		if (isLeafNode(path))
		{
			if (createAttribute)
			{
				// With createAttribute set, a new attribute is added even when one with the same
				// name and type already exists.
				attribute = buildAttribute(path, type);
				templateBuilderDelegate.addContent(parent, path, attribute);
			}
			else
			{
				attribute = templateBuilderDelegate.getAttributeHavingNameAndType(parent, path, type);
				if (attribute == null)
				{
					// It wasn't found so we need to create it.  Attempting to continue processing
					// w/o creating this attribute will seriously damage the ability to process the requested path.
					attribute = templateBuilderDelegate.createAttribute(path, type);
					templateBuilderDelegate.addContent(parent, path, attribute);

				}
			}
		}
		else
		{
			// the path is not leaf node.  Thus, we can assume that there is an instance passed in the path.
			Object nextNode = null;
			
	
			String rawInstanceData = getNextInstanceFromPath(path);
			String pathRemainder = getRemainderPath(path);
			InstanceData instanceData = new InstanceData(rawInstanceData);

			
			
			if (isLeafNode(pathRemainder) && createInstance)
			{
				// We will try to create one and add it to the parent
				// We have a created instance
				nextNode = templateBuilderDelegate.createInstance(instanceData);
				
				// Add it to our parent
				templateBuilderDelegate.addContent(parent, instanceData.getRole(), nextNode);
			}
			else
			{
				// It's somewhere in the heirarchy
				nextNode = templateBuilderDelegate.getInstanceHavingTypeAndRole(parent, instanceData);
				if (nextNode == null)
				{
					// It wasn't found so we need to create it now instead.  Attempting to continue processing
					// w/o creating this instance will seriously damage the ability to process the requested path.
					nextNode = templateBuilderDelegate.createInstance(instanceData);
					templateBuilderDelegate.addContent(parent, instanceData.getRole(), nextNode);

				}
			}
			
			attribute = getAttribute(nextNode, pathRemainder, type, createInstance, createAttribute);
	
		}
		
		return attribute;
	}
	
	
	public void setFieldText(Object attribute, String name, String text, boolean append, char separator)
	{
		setFieldText(attribute, name, null, text, append, separator);
		
	}

	public void setFieldText(Object attribute, String name, String sourceType, String text, boolean append, char separator)
	{
		Object field = templateBuilderDelegate.getFieldHavingName(attribute, name);
		
		// A missing field is created and attached before any text is written.
		if (field == null)
		{
			// create the field
			field = templateBuilderDelegate.createField(name, "java.lang.String");
			
			// Add it to our parent
			templateBuilderDelegate.addContent(attribute, name, field);
		}
		
		// put the text in it!
		if (append)
		{
			templateBuilderDelegate.appendFieldValue(attribute, field, text, separator);
		}
		else
		{
			templateBuilderDelegate.setFieldValue(attribute, field, text);
		}
	}


}
