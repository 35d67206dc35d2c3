package gov.va.med.hds.hdr.transformer.hl7.parser;

import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dom4j.Attribute;

/**
 * The HL7ValidatorFactory allows multiple HL7Validators to be configured
 * via configutation entries.
 *
 */
public class HL7ValidatorFactory {
	
	/**
	 * Keyed by the message-type attribute. A later entry with the same type replaces the earlier
	 * one.
	 */
	private static Map<String, HL7Validator> validators =
		new Hashtable<String, HL7Validator>();
    
	private static volatile boolean initialized = false;

	private static final String VALIDATORS_PATH =
		"transformer/validators/validator[@enable=\"true\"]";

	private static final String CLASS_NAME_ATTRIB = "class";
	
	private static final String MSG_TYPE_ATTRIB = "message-type";
	
	private static final String PROPERTIES_PATH = "property";
    
	/**
	 * Will return a Map of HL7Validator implementations read from a
	 * configuration file. The Map will contain keys of message types and
	 * values of HL7Validator objects.
	 * @return a Map of HL7Validator objects.
	 */
	public static Map getHL7Validators() {
		// This unlocked check only avoids the lock after loading. initValidators repeats it under
		// the class lock, so concurrent first calls load once.
		if (!initialized) {
			initValidators();
		}
		
		return validators;
	}
	
	/**
	 * Loads all properties values from the configuration file that represent
	 * custom HL7 Validators and creates a validator for each of them.
	 * Validators that cannot be created are skipped.
	 */
	private static synchronized void initValidators() {
		if (validators.isEmpty() && !initialized) {
			final PropertyMgr propMgr = PropertyMgr.getInstance();
			PropertyElement[] validatorProps =
					propMgr.getProperties(VALIDATORS_PATH);
			String msgType;
			String className;
			Class clazz;
			HL7Validator validator;
			for (int i = 0; (i < validatorProps.length); i++) {
				msgType = validatorProps[i].getAttribute(MSG_TYPE_ATTRIB);
				className  = validatorProps[i].getAttribute(CLASS_NAME_ATTRIB);
				
				try {
					// A class that cannot be loaded leaves clazz null and the entry is skipped.
					clazz = Class.forName(className);
		
				} catch (Exception e) {
					clazz = null;
				}

				try {
					if (null != clazz) {
						// Validators need a public (String, Properties) constructor. Any failure
						// skips the entry without a trace, including a null message type, which
						// the Hashtable rejects.
						validator =
							(HL7Validator)clazz.getConstructor(
								new Class[] { 
									String.class, 
									Properties.class }).
							newInstance(
								new Object[] { 
									msgType,
									getValidatorProperties(propMgr,
											validatorProps[i])
								});
						validators.put(msgType, validator);
					}
				} catch (Exception e) {
					
				}
			}
		}
		// Set even when nothing loaded, so an empty configuration is not read again.
		initialized = true;		
	}

	/**
	 * Merges the attributes of every nested property element into one Properties; a repeated name
	 * keeps the last value. Returns null rather than an empty set when there are no property
	 * elements.
	 */
	private static Properties getValidatorProperties(
		PropertyMgr propMgr, PropertyElement validator) {
		Properties props = null;
		PropertyElement[] propProperties =
			propMgr.getProperties(PROPERTIES_PATH, validator);
		if (0 < propProperties.length) {
			props = new Properties();
			for (int i = 0; (i < propProperties.length); i++) {
				List attribs = propProperties[i].getAttributes();
				Iterator iter = attribs.iterator();
				while (iter.hasNext()) {
					final Attribute attrib = (Attribute)iter.next();
					props.put(attrib.getName(), attrib.getValue());
				}
			}
		}
		return props;
	}
}
