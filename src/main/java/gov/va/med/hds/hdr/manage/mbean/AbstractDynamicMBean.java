/*
 * Base for JMX dynamic MBeans that expose a host object or a host class. The constructor fixes the
 * host and its class, and records the names of the given attribute and operation enum constants. A
 * subclass supplies getAttribute and fills mBeanInfo, which getMBeanInfo hands out unchanged.
 * getAttributes reads each name through getAttribute. register must run before unregister, because
 * unregister reuses the name that register stored.
 */
package gov.va.med.hds.hdr.manage.mbean;

import gov.va.med.hds.hdr.common.util.MBeanRegistrar;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public abstract class AbstractDynamicMBean implements DynamicMBean
{
  /**
   * Null until subclass code assigns it; getMBeanInfo returns this field as it stands.
   */
  protected MBeanInfo mBeanInfo;
  protected Object host;
  protected Class hostClass;
  protected ObjectName mBeanName;

  private String[] attributeNames;
  private String[] operationNames;

  public AbstractDynamicMBean(Object host, Enum[] attributes, Enum[] operations)
  {
    this.host = host;
    // A Class passed as host is used directly, so a static host given as Foo.class yields Foo
    // rather than java.lang.Class; any other object yields its runtime class.
    hostClass = !(host instanceof Class) ? host.getClass() : (Class) host;
    attributeNames = new String[attributes.length];
    operationNames = new String[operations.length];
    for(int i=0; i<attributes.length; i++)
    {
      attributeNames[i] = attributes[i].name();
    }
    for(int i=0; i<operations.length; i++)
    {
      operationNames[i] = operations[i].name();
    }
  }

  public abstract Object getAttribute(String attributeName) throws AttributeNotFoundException, MBeanException, ReflectionException;

  /**
   * Returns one Attribute per requested name, in request order; a name requested twice gives two
   * entries.
   */
  public AttributeList getAttributes(String[] attributes)
  {
    AttributeList attrList = new AttributeList();
    for(int i=0; i<attributes.length; i++)
    {
      Object attributeValue = null;
      try
      {
        attributeValue = getAttribute(attributes[i]);
      }
      catch(Exception e)
      {
        // A failing getter does not abort the batch. The exception's message, or the exception's
        // string form when it has no message, is stored as that attribute's value.
        attributeValue = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
      }
      attrList.add(new Attribute(attributes[i], attributeValue ));
    }
    return attrList;
  }

  protected abstract void buildDynamicMBeanInfo();

  public MBeanInfo getMBeanInfo()
  {
    return mBeanInfo;
  }

  public Object invoke(String actionName, Object[] params, String[] signature)
    throws MBeanException, ReflectionException
  {
    return null;
  }

  public void setAttribute(Attribute attribute)
      throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException
  {
  }

  public AttributeList setAttributes(AttributeList attributes)
  {
    return null;
  }

  public void register()
  {
    try
    {
      // The object name is built from the current thread's name, so calling register from another
      // thread produces a different name.
      mBeanName = MBeanRegistrar.createObjectName("requestHandlerPool", this, new String[][]{{"theadName", Thread.currentThread().getName()}});
    }
    catch (MalformedObjectNameException e)
    {
      e.printStackTrace();
    }
    MBeanRegistrar.registerMBean(mBeanName, this);
  }

  public void unregister()
  {
    // Uses the name stored by the last register call; before any register it is still null.
    MBeanRegistrar.unregisterMBean(mBeanName);
  }
}
