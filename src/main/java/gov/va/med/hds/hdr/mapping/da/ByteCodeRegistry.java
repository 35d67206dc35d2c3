package gov.va.med.hds.hdr.mapping.da;

import gov.va.med.hds.hdr.mapping.bean.BeanLinkerFactory;
import gov.va.med.hds.hdr.mapping.bean.BeanMutatorFactory;
import gov.va.med.hds.hdr.mapping.bean.BeanObjectFactory;
import gov.va.med.hds.hdr.mapping.bean.dyn.DynamicBeanObjectFactory;
import gov.va.med.hds.hdr.mapping.bean.dyn.DynamicBeanPropertyLinkerFactory;
import gov.va.med.hds.hdr.mapping.bean.dyn.DynamicBeanPropertyMutatorFactory;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A registry for JavaBean adapters.
 */
public class ByteCodeRegistry {

	private Map<String, BeanMutatorFactory> mutatorFactoryMap;

	private Map<String, BeanLinkerFactory> linkerFactoryMap;

	private Map<String, BeanObjectFactory> objectFactoryMap;

	private List register;

	/**
	 * Returns java bean classes that are on the class path of the scheme
	 * 
	 * @return List of java bean classes
	 */
	public List getRegister() {
		return register;
	}

	/**
	 * Sets the list of beans that will be accessible within the context of the
	 * scheme and initializes the registry.
	 * 
	 * @param register
	 *            List of fully qualified java bean class names.
	 */
	public void setRegister(List register) throws Exception {
		this.register = register;
		// Every call rebuilds all three maps, so factories from an earlier list are discarded. If
		// any class fails to load or introspect, the maps are left only partly filled.
		init();
	}

	/**
	 * Returns the first mutator whose key starts with the given key.
	 * 
	 * @param key
	 *            Key of Mutator Factory. The java bean class name is followed by
	 *            a '.' character and the property name. This is then followed by
	 *            the unqualified parameter type within parenthesis.
	 * @return Mutator for java bean
	 */
	public BeanMutatorFactory getMutatorFactory(String key) {
		if (key != null) {
			Set keys = mutatorFactoryMap.keySet();
			Iterator iter = keys.iterator();
			String nextKey = null;
			while (iter.hasNext()) {
				nextKey = (String) iter.next();
				// Hashtable key order is unspecified. When several keys share the prefix, for
				// example overloaded setters, which factory is returned is not fixed.
				if (nextKey.startsWith(key))
					return mutatorFactoryMap.get(nextKey);
			}
		}
		// A null key or no prefix match ends here.
		throw new BeanPropertyNotFoundException("Mutator Factory", key);
	}

	/**
	 * Returns a linker for a Java Bean give a key. 
	 * 
	 * @param key
	 *            The linker key.
	 * @return The linker for the Java Bean property.
	 */
	public BeanLinkerFactory getLinkerFactory(String key) {
		// Unlike the mutator lookup, this needs an exact key. A null key makes Hashtable.get throw
		// NullPointerException.
		BeanLinkerFactory factory = linkerFactoryMap.get(key);
		if (factory != null)
			return factory;
		throw new BeanPropertyNotFoundException("Linker Factory", key);
	}

	/**
	 * Returns a java bean object factory given a key.
	 * 
	 * @param key
	 *            Key assocated with a bean.
	 * @return Object factory for the java bean, or null if none is registered.
	 */
	public BeanObjectFactory getObjectFactory(String key) {
		// A missing key returns null rather than throwing, but a null key throws
		// NullPointerException.
		return objectFactoryMap.get(key);
	}

	/**
	 * Intiialize the registry.
	 * 
	 * @throws ClassNotFoundException
	 */
	private void init() throws Exception {

		objectFactoryMap = new Hashtable<String, BeanObjectFactory>();
		mutatorFactoryMap = new Hashtable<String, BeanMutatorFactory>();
		linkerFactoryMap = new Hashtable<String, BeanLinkerFactory>();

		// Loop through each class name.
		Iterator iter = register.iterator();
		String cls = null;
		String methodName = null;
		String parameterType = null;
		String propertyName = null;
		String linkedClassName = null;
		Class c = null;
		Class[] paramTypes = null;
		BeanMutatorFactory mutatorFactory = null;
		BeanObjectFactory beanObjectFactory = null;
		BeanLinkerFactory linkerFactory = null;

		while (iter.hasNext()) {
			cls = (String) iter.next();
			// The class is loaded first, so a bad name aborts before any factory is built for it.
			c = Class.forName(cls);

			// Create an object factory for each class.
			beanObjectFactory = DynamicBeanObjectFactory.createBeanObjectFactory(cls);
			// Keyed by the fully qualified class name, which is also the prefix of every mutator
			// and linker key for that class.
			objectFactoryMap.put(cls, beanObjectFactory);

			BeanInfo bi = Introspector.getBeanInfo(c);
			// Method descriptors include inherited public methods, so inherited setters and adders
			// are registered under this class too.
			MethodDescriptor[] mds = bi.getMethodDescriptors();

			for (int i = 0; i < mds.length; i++) {
				methodName = mds[i].getName();
				paramTypes = mds[i].getMethod().getParameterTypes();

				// Add all set methods (that match class naming conventions)
				// as mutators.
				if (methodName.startsWith("set") && paramTypes.length == 1) {
					parameterType = paramTypes[0].getName();
					// "java.lang.String" becomes "String". Primitive names such as "int" have no
					// dot and stay whole.
					String unqualParamtype = parameterType.substring(parameterType.lastIndexOf('.') + 1);
					// "setFirstName" becomes "firstName". decapitalize leaves "setURL" as "URL".
					propertyName = Introspector.decapitalize(methodName.substring(3));
					mutatorFactory = DynamicBeanPropertyMutatorFactory.createBeanMutatorFactory(cls, methodName,
							parameterType);
					// Example key: "pkg.Person.firstName(String)". Including the parameter type
					// keeps overloaded setters apart.
					mutatorFactoryMap.put(cls + "." + propertyName + "(" + unqualParamtype + ")", mutatorFactory);
				}

				// Add all add methods (that match the class naming conventions)
				// as linkers.
				else if (methodName.startsWith("add") && paramTypes.length == 1) {
					linkedClassName = paramTypes[0].getName();
					propertyName = Introspector.decapitalize(methodName.substring(3));
					linkerFactory = DynamicBeanPropertyLinkerFactory.createBeanLinkerFactory(cls, linkedClassName,
							methodName);
					// Linker keys carry no parameter type, so when add methods are overloaded the
					// later descriptor replaces the earlier one.
					linkerFactoryMap.put(cls + "." + propertyName, linkerFactory);
				}
			}

		}

	}

}
