/*
 * Generates, at run time, a pair of classes that let a caller pass an object to a one-argument
 * setter on a destination bean without reflection. createBeanLinkerFactory derives the class names
 * from the destination class and the setter name. It reuses a factory already found by name, and
 * otherwise has loadClass write a factory class and a nested linker class with ASM. The factory's
 * createInstance builds a linker bound to that factory. Callers then call setDestination and
 * afterwards link, which casts its argument and calls the setter on the stored destination.
 */
package gov.va.med.hds.hdr.mapping.bean.dyn;

import gov.va.med.hds.hdr.mapping.bean.BeanLinkerFactory;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Constants;
import org.objectweb.asm.Label;

public class DynamicBeanPropertyLinkerFactory implements Constants
{
  private static final boolean TRACE = false;
  private static final String FACTORY_POSTFIX =  "LinkerFactory";
  private static final String LINKER_POSTFIX = "Linker";
  private static final String INNER_CLASS_$ = "$";

  public static BeanLinkerFactory createBeanLinkerFactory(String destinationClassName,
                                                          String linkedClassName,
                                                          String methodName) throws Exception
  {
    // Lazy creation of the linker factory class
    int dotIdx = destinationClassName.lastIndexOf('.');
    String packageName = destinationClassName.substring(0, dotIdx+1);
    String baseName = destinationClassName.substring(dotIdx+1);
    // The first three characters of the method name are dropped. For destination a.b.Order and
    // method setItem, the factory is a.b.OrderItemLinkerFactory and the linker is
    // a.b.OrderItemLinkerFactory$OrderItemLinker. With no dot in the destination name, dotIdx is
    // -1, the package is empty and the base name is the whole string.
    String propertyName = methodName.substring(3);
    // The linked class is not part of either name, so the destination and method alone pick the
    // generated classes.
    String linkerFactoryClassName = packageName + baseName + propertyName + FACTORY_POSTFIX;
    String linkerClassName = linkerFactoryClassName + INNER_CLASS_$ + baseName + propertyName + LINKER_POSTFIX;
    Class linkerClassFactory = null;
    try
    {
      // check if we've created a linker already
      linkerClassFactory = Class.forName(linkerFactoryClassName);
    }
    catch (ClassNotFoundException cnfe)
    {
      // we haven't, so lazily create one
      linkerClassFactory = loadClass(linkerFactoryClassName, linkerClassName, destinationClassName, linkedClassName, methodName);
    }
    // Each call returns a new factory instance of the shared generated class.
    return (BeanLinkerFactory) linkerClassFactory.newInstance();
  }

  private static Class loadClass(String linkerFactoryClassName, String linkerClassName,
                                 String destinationClassName, String linkedClassName, String methodName) throws Exception
  {
    Class retVal = null;
    ClassWriter cw = new ClassWriter(false);
    ClassVisitor cv = cw;
    CodeVisitor mv;  // for MethodVisitor

    String simpleLinkerClassName = linkerClassName.substring(linkerClassName.lastIndexOf(36)+1);

    cv.visit(V1_5, ACC_PUBLIC + ACC_SUPER, ByteCodeHelper.toFullyQualifiedInternalForm(linkerFactoryClassName),
             "java/lang/Object", new String[] {
             "gov/va/med/hds/hdr/mapping/bean/BeanLinkerFactory" }
             , null);

    // Declares the linker as a protected member class of the factory under its simple name; the
    // linker's own class file repeats the same entry.
    cv.visitInnerClass(ByteCodeHelper.toFullyQualifiedInternalForm(linkerClassName), ByteCodeHelper.toFullyQualifiedInternalForm(linkerFactoryClassName),
                                  simpleLinkerClassName, ACC_PROTECTED);

    mv = cv.visitMethod(ACC_PUBLIC, "<init>", "()V", null,
  	    null);
    Label l0 = new Label();
    mv.visitLabel(l0);
    mv.visitLineNumber(8, l0);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
    mv.visitInsn(RETURN);
    Label l1 = new Label();
    mv.visitLabel(l1);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(linkerFactoryClassName), l0, l1, 0);
    mv.visitMaxs(1, 1);

    mv = cv.visitMethod(ACC_PUBLIC, "createInstance",
                             "()Lgov/va/med/hds/hdr/mapping/bean/BeanLinker;", null, null);
    Label l01 = new Label();
    mv.visitLabel(l01);
    mv.visitLineNumber(11, l01);
    mv.visitTypeInsn(NEW, ByteCodeHelper.toFullyQualifiedInternalForm(linkerClassName));
    mv.visitInsn(DUP);
    // The factory itself is passed as the only constructor argument, so the stack holds the new
    // reference, its duplicate and this, three entries in all.
    mv.visitVarInsn(ALOAD, 0);
    mv.visitMethodInsn(INVOKESPECIAL, ByteCodeHelper.toFullyQualifiedInternalForm(linkerClassName), "<init>",
		             ByteCodeHelper.toMethodDescriptorObjectReference(linkerFactoryClassName));
    mv.visitInsn(ARETURN);
    Label l11 = new Label();
    mv.visitLabel(l11);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(linkerFactoryClassName), l01, l11, 0);
    mv.visitMaxs(3, 1);

    cv.visitEnd();
    // The factory is defined before the linker class, and both are defined before loadClass
    // returns, so the linker exists by the time any createInstance can run.
    retVal = ByteCodeHelper.loadClass(linkerFactoryClassName, cw.toByteArray());


    cw = new ClassWriter(false);
    cv = cw;
    cv.visit(V1_5, ACC_PUBLIC + ACC_SUPER, ByteCodeHelper.toFullyQualifiedInternalForm(linkerClassName),
	     "java/lang/Object",
             new String[] { "gov/va/med/hds/hdr/mapping/bean/BeanLinker" },
	     null);


    cv.visitInnerClass(ByteCodeHelper.toFullyQualifiedInternalForm(linkerClassName),
		       ByteCodeHelper.toFullyQualifiedInternalForm(linkerFactoryClassName),
                       simpleLinkerClassName,
		       ACC_PROTECTED);

    // Typed as the destination class, so link can call the setter on it without a further cast.
    cv.visitField(ACC_PRIVATE, "destination", ByteCodeHelper.toFieldDescriptorObjectReference(destinationClassName),
		  null, null);
    // The field is marked synthetic
    cv.visitField(ACC_FINAL + ACC_SYNTHETIC, "this$0", ByteCodeHelper.toFieldDescriptorObjectReference(linkerFactoryClassName),
		  null, null);

    // The constructor stores the factory in this$0 before running Object's constructor, as the JVM
    // allows for a field declared by the class itself.
    mv = cv.visitMethod(ACC_PROTECTED, "<init>", ByteCodeHelper.toMethodDescriptorObjectReference(linkerFactoryClassName), null, null);
    Label l02 = new Label();
    mv.visitLabel(l02);
    mv.visitLineNumber(14, l02);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitVarInsn(ALOAD, 1);
    mv.visitFieldInsn(PUTFIELD, ByteCodeHelper.toFullyQualifiedInternalForm(linkerClassName), "this$0", ByteCodeHelper.toFieldDescriptorObjectReference(linkerFactoryClassName));
    mv.visitVarInsn(ALOAD, 0);
    mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
    mv.visitInsn(RETURN);
    Label l12 = new Label();
    mv.visitLabel(l12);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(linkerClassName), l02, l12, 0);
    mv.visitMaxs(2, 2);

    mv = cv.visitMethod(ACC_PUBLIC, "link",
			"(Ljava/lang/Object;)V", null, null);
    Label l03 = new Label();
    mv.visitLabel(l03);
    mv.visitLineNumber(19, l03);
    // Runs destination.method((Linked) link). setDestination must come first, or the call fails
    // with a NullPointerException, and an argument that is not the linked class fails the cast
    // with ClassCastException.
    mv.visitVarInsn(ALOAD, 0);
    mv.visitFieldInsn(GETFIELD, ByteCodeHelper.toFullyQualifiedInternalForm(linkerClassName), "destination", ByteCodeHelper.toFieldDescriptorObjectReference(destinationClassName));
    mv.visitVarInsn(ALOAD, 1);
    mv.visitTypeInsn(CHECKCAST, ByteCodeHelper.toFullyQualifiedInternalForm(linkedClassName));
    // The descriptor is (Llinked;)V, so the setter must be an instance method returning void that
    // takes exactly the linked class.
    mv.visitMethodInsn(INVOKEVIRTUAL, ByteCodeHelper.toFullyQualifiedInternalForm(destinationClassName), methodName,
		       ByteCodeHelper.toMethodDescriptorObjectReference(linkedClassName));
    Label l13 = new Label();
    mv.visitLabel(l13);
    mv.visitLineNumber(20, l13);
    mv.visitInsn(RETURN);
    Label l2 = new Label();
    mv.visitLabel(l2);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(linkerClassName), l03, l2, 0);
    mv.visitLocalVariable("link", "Ljava/lang/Object;", l03, l2, 1);
    mv.visitMaxs(2, 2);

    mv = cv.visitMethod(ACC_PUBLIC, "setDestination", "(Ljava/lang/Object;)V",
			null, null);
    Label l04 = new Label();
    mv.visitLabel(l04);
    mv.visitLineNumber(23, l04);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitVarInsn(ALOAD, 1);
    // The cast happens here, so a destination of the wrong type fails at setDestination rather
    // than at link.
    mv.visitTypeInsn(CHECKCAST, ByteCodeHelper.toFullyQualifiedInternalForm(destinationClassName));
    mv.visitFieldInsn(PUTFIELD, ByteCodeHelper.toFullyQualifiedInternalForm(linkerClassName), "destination", ByteCodeHelper.toFieldDescriptorObjectReference(destinationClassName));
    Label l14 = new Label();
    mv.visitLabel(l14);
    mv.visitLineNumber(24, l14);
    mv.visitInsn(RETURN);
    Label l21 = new Label();
    mv.visitLabel(l21);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(linkerClassName), l04, l21, 0);
    mv.visitLocalVariable("destination", "Ljava/lang/Object;", l04, l21, 1);
    mv.visitMaxs(2, 2);
    cv.visitEnd();
    // The linker's Class object is not kept; only the factory class is returned.
    ByteCodeHelper.loadClass(linkerClassName, cw.toByteArray());

    return retVal;
  }
}
