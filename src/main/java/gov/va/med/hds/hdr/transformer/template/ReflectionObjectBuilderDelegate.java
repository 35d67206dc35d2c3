package gov.va.med.hds.hdr.transformer.template;

import gov.ixlavia.transformer.supportclasslibraries.loggerlibrary.IMSException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.List;

public class ReflectionObjectBuilderDelegate implements TemplateBuilderDelegate
{
	
	/** Constructor */
	public ReflectionObjectBuilderDelegate()
	{
	}
	
	
	/** Adds content to a parent element
	 * @param parent
	 * @param name
	 * @param content
	 */
	public void addContent(Object parent, String name, Object content)
	{
		try
		{
			// The lookup uses the exact runtime class of the content. A setter declared with a
			// supertype parameter will not match, and the search then falls through to the add
			// methods. Null content fails here and is wrapped.
			Method setter = findSetterMethod(parent, name, new Class[]{content.getClass()});

			if (setter != null)
			{
				setter.invoke(parent, new Object[]{content});
			}
		}
		catch (Exception e)
		{
			throw IMSException.getIMSException("An error occurred while adding content.", e);
		}
	}
	
	
	/** Appends text to a field in the parent
	 * @param parent
	 * @param field
	 * @param text
	 * @param separator
	 */
	public void appendFieldValue(Object parent, Object field, String text, char separator)
	{
		try
		{
			// The field must be the java.lang.reflect.Field returned by getFieldHavingName.
			if (!(field instanceof Field)) throw new IllegalArgumentException("appendFieldValue: Invalid field.");
			Field f = (Field) field;
			
			Method getter = findGetterMethod(parent, f.getName(), new Class[]{});
			Method setter = findSetterMethod(parent, f.getName(), new Class[]{String.class});
			
			
			if (setter == null) throw new IllegalArgumentException("appendFieldValue: Not setter defined for field.");
			if (getter == null) throw new IllegalArgumentException("appendFieldValue: Not getter defined for field.");
			
			// The getter must return a String, or the cast fails and is wrapped below.
			String s = (String) getter.invoke(parent, new Object[]{});
	
			// An empty or null current value takes the text alone, with no leading separator.
			// Otherwise "a" with ',' and "b" becomes "a,b".
			if (s == null || s.length() == 0) setter.invoke(parent, new Object[]{text});
			else setter.invoke(parent, new Object[]{s + separator + text});
			
		}
		catch (Exception e)
		{
			throw IMSException.getIMSException("Error appending value to field.", e);
		}
	}
	
	public void setFieldValue(Object parent, Object field, String value)
	{
		try
		{
			if (!(field instanceof Field)) throw new IllegalArgumentException("setFieldValue:Invalid field.");
			Field f = (Field) field;
			
			Method setter = findSetterMethod(parent, f.getName(), new Class[]{String.class});
			
			if (setter == null) throw new IllegalArgumentException("The field provided is not valid.");
			setter.invoke(parent, new Object[]{value});
		}
		catch (Exception e)
		{
			throw IMSException.getIMSException("setFieldValue:Invalid field.", e);
		}
	}

	
	
	
	/** Creates an attribute
	 * @param name
	 * @param type
	 * @return Object.  It is the responsibility of the caller to add it to the parent.
	 */
	public Object createAttribute(String name, String type)
	{
		try
		{
			// The name is not used. The type must be a fully qualified class name with a public
			// no-argument constructor.
			return Class.forName(type).newInstance();
		}
		catch (Exception e)
		{
			throw IMSException.getIMSException();
		}
	}
	
	
	/** Creates a field
	 * @param name
	 * @param type
	 * @return Object.  It is the responsibility of the caller to add it to the parent.
	 */
	public Object createField(String name, String type)
	{
		// No field is created, because getFieldHavingName throws rather than returning null when
		// the field is missing.
		return null;
	}

	
	/** Creates an instance
	 *
	 *
	 * @param instanceData
	 * @return Object.  It is the responsibility of the caller to add it to the parent.
	 */
	public Object createInstance(InstanceData instanceData)
	{
		try
		{
			return Class.forName(instanceData.getType()).newInstance();
		}
		catch (Exception e)
		{
			throw IMSException.getIMSException("An error occurred while creating the instance of type '" 
					+ instanceData.getType() + "'.", e);
		}
		
	}
	
	
	/** Locates an attribute.  This step is only performed to complete the path.
	 * @param parent
	 * @param name
	 * @param type
	 * @return an Object to be used as the parent for further path resolution.
	 */
	public Object getAttributeHavingNameAndType(Object parent, String name, String type)
	{
		try
		{
			
			// The name "this" together with the parent's own class name resolves to the parent
			// itself, so a path can address the current object.
			if ("this".equals(name) && parent.getClass().getName().equals(type)) return parent;
			
			return getNamedProperty(parent, name);
		}
		catch (Exception e)
		{
			throw IMSException.getIMSException("Error getting instance having name" + name + ").", e);
		}
	}

	
	
	public Object getFieldHavingName(Object parent, String name)
	{
		try
		{
			Field f = getNamedField(parent.getClass(), name);
			// Private fields are made accessible so that get() can read them.
			f.setAccessible(true);
			return f;
		}
		catch (Exception e)
		{
			throw IMSException.getIMSException("Error getting instance having name(" + name + ").", e);
		}
	}

	
	
	/** Locates an instance
	 * @param parent
	 * @param instanceData
	 * @return an Object to be used as the parent for further path resolution.
	 */
	public Object getInstanceHavingTypeAndRole(Object parent, InstanceData instanceData)
	{
		try
		{
			if (parent instanceof Collection)
			{
				// Only the last element of a collection is considered, and only if it has the
				// requested type. Otherwise null is returned and the caller creates a new
				// instance.
				return getListProperty((Collection) parent, Class.forName(instanceData.getType()));
			}
			else
			{
				return getNamedProperty(parent, instanceData.getRole());
			}
		}
		catch (Exception e)
		{
			throw IMSException.getIMSException("Error getting instance having type(" + instanceData.getType() + ") and role(" + instanceData.getRole() + ").", e);
		}
		
	}

	
	private Object getPropertyFromList(List parent, String name) throws Exception
	{
		Object property = null;
		if (parent != null && parent.size() > 0)
		{
			property = parent.get(parent.size()-1);
		}

		return property;
	}

	
	
	private Object getNamedProperty(Object parent, String name) throws Exception
	{
		Object obj = null;
		Field f = getNamedField(parent.getClass(), name);
		f.setAccessible(true);
		obj = f.get(parent);
		
		if (obj instanceof Collection)
		{
			Collection c = (Collection) obj;
			int size = c.size();
			Object[] arr = c.toArray();
			// A collection-valued field resolves to its last element, and an empty collection
			// gives null.
			obj = size == 0 ? null : arr[size - 1];
		}
		
		return obj;
	}
	
	
	private Object getListProperty(Collection parent, Class type)
	{
		Object obj = null;
		int size = parent.size();
		if (size != 0)
		{
			Object[] arr = parent.toArray();
			if (type.isInstance(arr[size - 1]))
			{
				obj = arr[size -1];
			}
		}
		return obj;
	}
	
	
	
	private Method findSetterMethod(Object parent, String propertyName, Class[] parameterTypes)
	{
		Method m = null;
		
		// Attempt to locate the correct method based on some heuristics
		Class c = parent.getClass();
		// The first letter is upper-cased, e.g. "name" becomes "setName". An empty property name
		// throws here.
		propertyName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);

		try
		{
			m = getNamedMethod(c, "set" + propertyName, parameterTypes);
		}
		catch(NoSuchMethodException e)
		{
			// Fall back to an add method: full name, then with the last character dropped, then a generic add(Object)
			
			try
			{
				m = getNamedMethod(c, "add" + propertyName, parameterTypes);
			}
			catch(NoSuchMethodException e1)
			{
				try
				{
					// This drops the last character, so "Items" tries "addItem" for plural field
					// names.
					m = getNamedMethod(c, "add" + propertyName.substring(0,propertyName.length()-1), parameterTypes);
				}
				catch(NoSuchMethodException e2)
				{
					try
					{
						// The last resort is a generic add(Object), which lets collection-like
						// parents accept any content.
						m = getNamedMethod(c, "add", new Class[]{Object.class});
					}
					catch(NoSuchMethodException e3)
					{
						// This throws instead of returning null, so callers always get a method
						// back.
						throw IMSException.getIMSException("Error finding setter method with base of '" + propertyName + "'", new NoSuchMethodException());
					}
				}
			}
		}
		
		return m;
	}

	
	
	private Method findGetterMethod(Object parent, String propertyName, Class[] parameterTypes)
	{
		Method m = null;
		
		Class c = parent.getClass();
		propertyName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);

		try
		{
			m = getNamedMethod(c, "get" + propertyName, parameterTypes);
		}
		catch(NoSuchMethodException e)
		{
			throw IMSException.getIMSException("Error finding setter method with base of '" + propertyName + "'", new NoSuchMethodException());
		}
		
		return m;
	}

	
	
	/** Searches up the requested class hierarchy to locate the named field
	 * @param c
	 * @param name
	 * @return
	 * @throws NoSuchFieldException
	 */
	private Field getNamedField(Class c, String name) throws NoSuchFieldException
	{
		try
		{
			// getDeclaredField also finds private fields. Superclasses are searched in turn, but
			// interfaces are not.
			return c.getDeclaredField(name);
		}
		catch (NoSuchFieldException e)
		{
			Class sc = c.getSuperclass();
			if (sc != null)
			{
				return getNamedField(sc, name);
			}
			else throw e;
		}
	}
	
	
	
	/** Searches up the requested class hierarchy to locate the named method
	 * @param c
	 * @param name
	 * @param params
	 * @return
	 * @throws NoSuchMethodException
	 */
	private Method getNamedMethod(Class c, String name, Class[] params) throws NoSuchMethodException
	{
		try
		{
			// Parameter types must match exactly, and superclasses are searched in turn.
			return c.getDeclaredMethod(name, params);
		}
		catch (NoSuchMethodException e)
		{
			Class sc = c.getSuperclass();
			if (sc != null)
			{
				return getNamedMethod(sc, name, params);
			}
			else throw e;
		}
	}
}
