package gov.va.med.hds.hdr.mapping.bean.dyn;

/**
 * Provides common functions for converting java language class names and
 * such into their byte code equivalents as well as direct class loading at runtime
 */
public class ByteCodeHelper
{
  /**
   * One shared loader defines every generated class. A class name it has already defined gives
   * back that class, since a second define would throw LinkageError.
   */
  private static DirectLoader classLoader = new DirectLoader();

  public static String toFullyQualifiedInternalForm(String fullyQualifiedClassName)
  {
    return fullyQualifiedClassName.replace('.', '/');
  }

  public static String toFieldDescriptorObjectReference(String fullyQualifiedClassName)
  {
    // For example, "java.lang.String" becomes "Ljava/lang/String;".
    return "L" + toFullyQualifiedInternalForm(fullyQualifiedClassName) + ";";
  }

  public static String toMethodDescriptorObjectReference(String fullyQualifiedClassName)
  {
    // A void method taking just that one type, for example "(Ljava/lang/String;)V".
    return "(" + toFieldDescriptorObjectReference(fullyQualifiedClassName) + ")V";
  }

  public static Class loadClass(String name, byte[] data)
  {
    return classLoader.load(name, data);
  }

  public static boolean isClassLoaded(String name)
  {
    boolean loaded = false;
    try
    {
      // Resolves through this class's own loader and initializes the class if it is found.
      Class.forName(name);
      loaded = true;
    }
    catch (ClassNotFoundException cnfe)
    {
    }
    return loaded;
  }


  protected static class DirectLoader extends ClassLoader
  {
    protected DirectLoader()
    {
      // The parent is this class's loader, so generated code can resolve the bean interfaces and
      // the classes visible to it.
      super(DirectLoader.class.getClassLoader());
    }
    protected synchronized Class load(String name, byte[] data)
    {
      Class loaded = findLoadedClass(name);
      return (null != loaded) ? loaded : super.defineClass(name, data, 0, data.length);
    }
  }

}
