/*
 * Reflection helpers that read, write and inspect JavaBean properties, resolving Hibernate proxies
 * to their persistent class first. Property descriptors come from getProperties; getter and setter
 * names come from those descriptors, or from a declared-method lookup, before being run through
 * java.beans Statement or Expression. Where no accessor exists, values are read or written through
 * the field itself, searched up the superclass chain. isNull and mergeField call each other to
 * decide whether a bean holds any meaningful value, and per-thread state guards both isNull and
 * objectToString against reference cycles.
 */
package gov.ixlavia.common.util;

import java.beans.BeanInfo;
import java.beans.Expression;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.Statement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

public class BeanHelper {
	public static final String TYPE_GETTER = "get";
	public static final String TYPE_SETTER = "set";
	
	private static final String NL = System.getProperty("line.separator");

	/**
	 * Classes treated as plain values: isPrimitive accepts these and any subtype, so String counts
	 * through CharSequence and java.sql.Timestamp through Date.
	 */
	private static final Class[] primitiveTypes = {
		Boolean.class, 
		Byte.class, 
		Character.class, 
		Short.class, 
		Integer.class, 
		Long.class, 
		Float.class, 
		Double.class,
		CharSequence.class,
		Date.class
	};
	
	public static final boolean isPrimitive(Class clazz) {
		boolean primitive = clazz.isPrimitive();
		
		if (!primitive) {
			// The assignment inside the condition ends the loop at the first matching type,
			// leaving primitive true.
			for (int i=0;(i<primitiveTypes.length) && !(primitive=primitiveTypes[i].isAssignableFrom(clazz));i++) {}
		}
		
		return primitive;
	}

	public static Method findMethod(PropertyDescriptor pd, String type, Class enclosingClass) {
		String propertyName = pd.getName();
		// The name is built from the prefix and the capitalised property name, so "name" with
		// "set" gives "setName".
		String methodName = type+propertyName.substring(0, 1).toUpperCase()+propertyName.substring(1);
		Method method = null;
		
		try {
			// Only methods declared on enclosingClass itself are searched; the getter is looked up
			// with no parameters and the setter with the descriptor's type. A lookup failure is
			// printed and null is returned.
			method = enclosingClass.getDeclaredMethod(methodName, TYPE_GETTER.equals(type) ? null : new Class[]{pd.getPropertyType()});
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		if (null!=method) method.setAccessible(true);
		
		return method;
	}

	public static void addNewValue(Object value, PropertyDescriptor pd, Object obj) throws Exception {
		try{
			String adder = getAdderMethodName(pd, obj.getClass());
			new Statement(obj, adder, new Object[]{value}).execute();
		}
		catch(Exception e) {
			// Any failure, including one thrown by the adder itself, is reported as a missing
			// adder.
			throw new UnsupportedOperationException("Unable to find adder method for property: "+pd.getName()+" Class: "+obj.getClass().getName());
		}
	}

	public static void setNewValue(Object value, PropertyDescriptor pd, Object obj) throws Exception {
		Class enclosingClass = obj.getClass();
		
		String setterName = getSetterMethodName(pd, enclosingClass);
		
		if (null!=setterName){
			new Statement(obj, setterName, new Object[]{value}).execute();
		}
		else {
			// With no setter, the value is written straight into the field; if no field is found
			// either, nothing happens.
			Field property = getPropertyField(obj, pd.getName());
			
			if (null != property) property.set(obj, value);
		}
	}

	public static Class getActualClass(Object obj) {
		/* The object may be a Hibernate proxy or a lazy initializer; resolve the
		 * persistent class behind it. */
		return obj instanceof HibernateProxy ? ((HibernateProxy)obj).getHibernateLazyInitializer().getPersistentClass() : 
				obj instanceof LazyInitializer ? ((LazyInitializer)obj).getPersistentClass() : obj.getClass();
	}

	public static PropertyDescriptor getProperty(Object obj, String name) {
		try{
			PropertyDescriptor[] properties = getProperties(obj);
	
			for (int i=0;i<properties.length;i++) {
				if (properties[i].getName().equals(name)) return properties[i];
			}
			
			return null;
		}
		catch (Exception e) {
			// Introspection errors are swallowed, so callers cannot tell them apart from an
			// unknown name.
			return null;
		}
	}

	public static PropertyDescriptor[] getProperties(Object obj) throws Exception {
		// Using Object as the stop class keeps the "class" property from getClass out of the
		// result.
		BeanInfo bi = Introspector.getBeanInfo(getActualClass(obj), Object.class);
		
		return bi.getPropertyDescriptors();
	}

	public static String getGetterMethodName(PropertyDescriptor pd, Class enclosingClass) {
		Method getterMethod = pd.getReadMethod();
		
		if (null== getterMethod) {
			getterMethod = findMethod(pd, TYPE_GETTER, enclosingClass);
		}
	
		return (null != getterMethod) ? getterMethod.getName() : null;
	}
	
	public static String getSetterMethodName(PropertyDescriptor pd, Class enclosingClass) {
		Method setterMethod = pd.getWriteMethod();
		
		if (null== setterMethod) {
			setterMethod = findMethod(pd, TYPE_SETTER, enclosingClass);
		}
	
		return (null != setterMethod) ? setterMethod.getName() : null;
	
		
	}

	private static String getAdderMethodName(PropertyDescriptor pd, Class enclosingClass) {
		String propertyName = pd.getName();
		// The last character is dropped, so a collection property "orders" maps to "addOrder".
		propertyName = propertyName.substring(0, propertyName.length()-1); //De-pluralize the field
		propertyName = propertyName.substring(0, 1).toUpperCase()+propertyName.substring(1);
		
		return "add" + propertyName;
	}
	
	public static Field getPropertyField(Object obj, String propertyName) throws Exception {
		Class enclosingClass = obj.getClass();

		Field property = null;
		
		do {
			try {
				property = enclosingClass.getDeclaredField(propertyName);
			}
			catch (NoSuchFieldException e) {
				// Not declared here; continue with the superclass
			}
			
			if (null!=property) {
				property.setAccessible(true);
				break;
			}
			
			enclosingClass = enclosingClass.getSuperclass();
		}
		while ((null == property) && (null != enclosingClass) && !(enclosingClass.getName().equals(Object.class.getName())));
	
		return property;
	}

	public static Object getPropertyValue(PropertyDescriptor pd, Object obj) {
		String getterMethod = getGetterMethodName(pd, getActualClass(obj));
	
		if (null!=getterMethod) {
			try {
				// Any exception from the getter falls through to reading the field.
				return new Expression(obj, getterMethod, null).getValue();
			}
			catch (Exception e) {
				// Fall back to reading the field directly
			}
		}
		
		try {
			Field field = getPropertyField(obj, pd.getName());
			
			// A missing field gives a null here, and the resulting exception is swallowed, so the
			// method returns null.
			return field.get(obj);
		}
		catch (Exception e) {
		}
		
		return null;
	}

	public static int objectHashCode(Class objClass, Object[] objs) {
		int hashCode = nameHash(objClass.getName());

		//invoke the hashcode for each of the primary keys.
		for (int i=0; i<objs.length;i++) {
			// System.identityHashCode(null) is 0, so null keys add nothing; for class name "A.B"
			// and keys {5, null}, 180 + 5 + 0 gives 185.
			hashCode += (null == objs[i]) ? System.identityHashCode(null) : objs[i].hashCode();
		}
		
		return hashCode;
	}

	/**
	 * Slot 0 holds the current nesting depth as an Integer; the other entries are the objects
	 * already printed in this call chain.
	 */
	private static ThreadLocal<List<Object>> tl = new ThreadLocal<List<Object>>();

	/**
	 * Identity map of beans currently being checked by isNull on this thread.
	 */
	private static ThreadLocal<Map<Object, Object>> isNullSeen = new ThreadLocal<Map<Object, Object>>();
	
	/**
	 * Builds a simple, indented listing of the bean's properties and their values.
	 */
	public static String objectToString(Object obj) {
		List<Object> visited = tl.get();

		if (null == visited) {
			tl.set(visited = new ArrayList<Object>());
			visited.add(new Integer(0));
		}

		StringBuffer indent = new StringBuffer();

		// Depth is bumped before printing, so a top-level call indents by one space; nested calls
		// arise when a property value's toString calls back into this method.
		int depth = ((Integer)visited.remove(0));
		visited.add(0,new Integer(++depth));
		
		for (int j=0;j<depth;j++) indent.append(" ");
		
		String name = obj.getClass().getName();
		StringBuffer sb = new StringBuffer(indent.toString()).append(name.substring(name.lastIndexOf(".")+1)).append("(@").append(System.identityHashCode(obj)).append(")");
		
		// Collections and objects already listed get only their class name and identity hash,
		// which stops endless output on cycles; contains compares with equals, not identity.
		if (!(obj instanceof Collection) && !visited.contains(obj)) {
			visited.add(obj);
			
			sb.append("[");
			
			try {
				PropertyDescriptor[] properties = getProperties(obj);
				for(int i=0;i<properties.length;i++) {
					sb.append(indent).append(properties[i].getName()).append(":").append(new Expression(obj, getGetterMethodName(properties[i], obj.getClass()), null).getValue()).append(NL);
				}
			}
			catch (Exception e) {
				sb.append("Exception: ").append(e.getLocalizedMessage());
			}
			
			sb.append("]");
		}
		
		// Once the outermost call unwinds, the list is reset so the next top-level call starts at
		// depth 0 with nothing marked visited.
		if (0== --depth) {
			visited.clear();
			visited.add(new Integer(0));
		}
		else {
			visited.set(0,new Integer(depth));
		}

		return sb.append(NL).toString();
	}

	/** 
	 * Checks to make sure that the primary key, as well as, every field in the 
	 * bean is not null. This function is useful to determine if an assignment 
	 * should occur during an update/merge operation.
	 *
	 * @param newVal - Bean to check for null fields.
	 * @return true - the passed in bean has no fields defined, 
	 * 		   false - the passed in bean has at least one field defined.
	 */
	public static final boolean isNull(Object newVal) {
		if (null != newVal) {
			// Wrappers, strings and dates count as set even when empty.
			if (isPrimitive(newVal.getClass())) return false;
			
			Map<Object, Object> seen = isNullSeen.get();
			boolean outer = (null == seen);
			if (outer) isNullSeen.set(seen = new IdentityHashMap<Object, Object>());
			// A bean already being checked further up counts as empty here; the outer check decides.
			if (seen.containsKey(newVal)) return true;
			seen.put(newVal, newVal);
			
			try {
				PropertyDescriptor[] properties = getProperties(newVal);
	
				// Iterate over each field and return false at the first non-empty field found.
				for (int i=0; i<properties.length; i++) {
					Object newMember = getPropertyValue(properties[i], newVal);
					
					if (mergeField(newMember))
						return false;
				}
	
				return true;
			}
			catch (Exception e) {
				//Log the exception and return true
				e.printStackTrace();
				return true;
			}
			finally {
				seen.remove(newVal);
				// Only the call that created the map removes the ThreadLocal, so nested calls
				// share one map.
				if (outer) isNullSeen.remove();
			}
		}
		
		return true;
	}

	public static final boolean mergeField(Object newVal) {
		if (null == newVal) return false;
		
		if (newVal instanceof Collection) {
			// An empty collection or string counts as unset, while any Number, zero included,
			// counts as set.
			return 0<((Collection)newVal).size();
		}
		else if(newVal instanceof CharSequence) {
			return 0<((CharSequence)newVal).length();
		}
		else if (newVal instanceof Number) {
			return true;
		}

		// Any other object is set only if isNull finds at least one set property inside it.
		return (!isNull(newVal));
	}

	public static final int nameHash(String className) {
		// Starts from the length and adds each character code, so "A.B" gives 3 + 65 + 46 + 66 =
		// 180.
		int hashCode = className.length();
		char[] chars = className.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			hashCode += (int) chars[i];
		}

		return hashCode;
	}
}
