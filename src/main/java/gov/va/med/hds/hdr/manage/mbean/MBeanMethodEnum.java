/*
 * Contract for an object that stores and returns a reflected Method.
 */
package gov.va.med.hds.hdr.manage.mbean;

import java.lang.reflect.Method;

public interface MBeanMethodEnum
{
  public void setMethod(Method method);

  public Method getMethod();
}
