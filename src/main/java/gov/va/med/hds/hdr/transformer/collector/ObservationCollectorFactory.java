/*
 * Builds the observation collector configured for a template in a domain. It looks up the template
 * element in the domain's properties, reads a class name from that element's parent, and creates
 * that class by reflection through its (String, AdapterFactory) constructor. getInstance hands out
 * one shared factory, which holds no other state.
 */
package gov.va.med.hds.hdr.transformer.collector;

import gov.ixlavia.common.properties.ApplicationConfigurationException;
import gov.ixlavia.common.properties.PropertyElement;
import gov.ixlavia.common.properties.PropertyMgr;
import gov.va.med.hds.hdr.common.adapter.AdapterFactory;

import java.lang.reflect.Constructor;

import org.dom4j.Element;

/**
 * ObservationCollectorFactory
 *
 * Creates the observation collector configured for a template in a domain.
 *
 */
public class ObservationCollectorFactory {
  private static final String XP_OBSCOLL = "observation-collectors/observation-collector/template[@name='TEMPLATE_NAME']";
  private static ObservationCollectorFactory instance = null;
  
  private ObservationCollectorFactory() {
    super();
  }
  
  public static ObservationCollectorFactory getInstance()
    throws Exception {
    // The factory is created on the first call, and every later call returns that same instance.
    if (instance == null) {
      instance = new ObservationCollectorFactory();
    }
    
    return instance;
  }
  
  public ObservationCollector createObservationCollector(String domain, String template,
                                                         AdapterFactory adapterFactory)
    throws Exception {
    
    PropertyMgr pm = PropertyMgr.getInstance(domain);
    String xpath = XP_OBSCOLL.replaceFirst("TEMPLATE_NAME", template);
    PropertyElement templateElement = pm.getProperty(xpath);
    Element te = templateElement.getElement();
    
    if (te != null) {
      // the collector class is configured on the template's parent element
      Element ocElement = templateElement.getElement().getParent();
      // The parent element's 'class' attribute must name a class that implements
      // ObservationCollector and declares a public (String, AdapterFactory) constructor, as the
      // collectors in this package do; otherwise the lookup or the cast throws.
      Class clazz = Class.forName(ocElement.attributeValue("class"));
      Constructor c = clazz.getConstructor(new Class[] {
        String.class, AdapterFactory.class
      });
      return (ObservationCollector)c.newInstance(new Object[] {
        domain, adapterFactory
      });
    } else {
      // Reached when the domain's configuration has no element for the template.
      throw new ApplicationConfigurationException("There is no observation configured for template '"
                                                  + template + "' in the " + domain + " domain.");
    }
    
  }
}
