/*
 * Produces a BeanObjectFactory for a named class by generating, at run time, a class whose
 * createInstance calls that class's no-argument constructor. createBeanObjectFactory first looks
 * the factory up by name and generates it with ASM only when that lookup fails. loadClass writes
 * the bytes and defines them through ByteCodeHelper's shared loader.
 */
package gov.va.med.hds.hdr.mapping.bean.dyn;

import gov.va.med.hds.hdr.mapping.bean.BeanObjectFactory;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Constants;

/**
 * Dynamically creates a BeanObjectFactory (via an ASM prodcued ByteArray representing the classfile)
 * used to create instances of a java class
 */
public class DynamicBeanObjectFactory implements Constants
{
  private static final String FACTORY_POSTFIX =  "ObjectFactory";

  public static BeanObjectFactory createBeanObjectFactory(String createClass)
    throws Exception
  {
    Class c = null;
    // For example, a.b.Foo gives the factory name a.b.FooObjectFactory.
    String objectFactoryClassName = createClass + FACTORY_POSTFIX;
    try
    {
      c = Class.forName(objectFactoryClassName);
    }
    catch (ClassNotFoundException cnfe)
    {
      // If this class was already generated, the shared loader returns the existing definition
      // instead of defining it twice.
      c = loadClass(objectFactoryClassName, createClass);
    }
    return (BeanObjectFactory) c.newInstance();
  }

  public static Class loadClass(String className, String createClass)
    throws Exception
  {
    ClassWriter cw = new ClassWriter(false);
    CodeVisitor mv;  // for MethodVisitor
    cw = new ClassWriter(false);
    cw.visit(V1_5, ACC_PUBLIC + ACC_SUPER, ByteCodeHelper.toFullyQualifiedInternalForm(className),
             "java/lang/Object", new String[] {
             "gov/va/med/hds/hdr/mapping/bean/BeanObjectFactory" }
             , null);

    mv = cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null,
                             null);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
    mv.visitInsn(RETURN);
    mv.visitMaxs(1, 1);

    mv = cw.visitMethod(ACC_PUBLIC, "createInstance",
                             "()Ljava/lang/Object;", null, null);
    // NEW, DUP and the constructor call leave one new reference to return, so the stack peaks at
    // two entries, as visitMaxs(2, 1) declares.
    mv.visitTypeInsn(NEW, ByteCodeHelper.toFullyQualifiedInternalForm(createClass));
    mv.visitInsn(DUP);
    mv.visitMethodInsn(INVOKESPECIAL, ByteCodeHelper.toFullyQualifiedInternalForm(createClass),
		       "<init>", "()V");
    mv.visitInsn(ARETURN);
    mv.visitMaxs(2, 1);

    cw.visitEnd();

    return ByteCodeHelper.loadClass(className, cw.toByteArray());
  }
}
