/*
 * Generates, at run time, a mutator class that calls one named one-argument setter on an operand
 * bean, plus a factory class whose createInstance returns a new mutator. createBeanMutatorFactory
 * derives both names from the operand class, the setter name and the parameter class. It reuses a
 * factory already found by name, and otherwise has loadClass write and define both classes with
 * ASM. A mutator is used by calling setMutatee and then setValue, which casts the value and passes
 * it to the setter.
 */
package gov.va.med.hds.hdr.mapping.bean.dyn;

import gov.va.med.hds.hdr.mapping.bean.BeanMutatorFactory;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.CodeVisitor;
import org.objectweb.asm.Constants;
import org.objectweb.asm.Label;

public class DynamicBeanPropertyMutatorFactory implements Constants
{
  private static final String FACTORY_POSTFIX =  "MutatorFactory";
  private static final String MUTATOR_POSTFIX = "Mutator";
  private static final boolean TRACE = false;

  public static BeanMutatorFactory createBeanMutatorFactory(String operandClassName, String mutatorMethodName,
							    String mutatorParameterClassName)
    throws Exception
  {
    // Lazy creation of the mutator factory class
    int dotIdx = operandClassName.lastIndexOf('.');
    String packageName = operandClassName.substring(0, dotIdx+1);
    String baseName = operandClassName.substring(dotIdx+1);
    // Only the text after the last dot of the parameter class is kept; a name with no dot is kept
    // whole.
    String unqualParamerterClassName = mutatorParameterClassName.substring(mutatorParameterClassName.lastIndexOf('.')+1);
    // For operand a.b.Order, method setTotal and parameter java.math.BigDecimal, the property is
    // Total and the names become a.b.OrderTotalBigDecimalMutatorFactory and
    // a.b.OrderTotalBigDecimalMutator. The parameter's simple name keeps setters overloaded on
    // differently named types apart.
    String propertyName = mutatorMethodName.substring(3);
    String mutatorFactoryClassName = packageName + baseName + propertyName + unqualParamerterClassName + FACTORY_POSTFIX;
    String mutatorClassName = packageName + baseName + propertyName + unqualParamerterClassName + MUTATOR_POSTFIX;
    Class mutatorFactory = null;
    try
    {
      // check if we've created a mutator already
      mutatorFactory = Class.forName(mutatorFactoryClassName);
    }
    catch (ClassNotFoundException cnfe)
    {
      // we haven't, so lazily create one
      mutatorFactory = loadClass(mutatorFactoryClassName, mutatorClassName, operandClassName,
				 mutatorMethodName, mutatorParameterClassName);
    }
    // Each call returns a new factory instance of the shared generated class.
    return (BeanMutatorFactory) mutatorFactory.newInstance();
  }

  private static Class loadClass(String mutatorFactoryClassName, String mutatorClassName, String operandClassName,
				 String mutatorMethodName, String mutatorParameterClassName)
  {
    ClassWriter cw = new ClassWriter(false);
    ClassVisitor cv = cw;
    CodeVisitor mv;  // for MethodVisitor

    cv.visit(V1_5, ACC_PUBLIC + ACC_SUPER,
	     ByteCodeHelper.toFullyQualifiedInternalForm(mutatorClassName),
	     "java/lang/Object",
	     new String[] { "gov/va/med/hds/hdr/mapping/bean/BeanMutator" },
	     null);

    // Typed as the operand class, so setValue can call the setter on it directly; it stays null
    // until setMutatee runs.
    cv.visitField(ACC_PRIVATE, "mutatee", ByteCodeHelper.toFieldDescriptorObjectReference(operandClassName), null, null);

    mv = cv.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
    Label l0 = new Label();
    mv.visitLabel(l0);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
    mv.visitInsn(RETURN);
    Label l1 = new Label();
    mv.visitLabel(l1);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(mutatorClassName), l0, l1, 0);
    mv.visitMaxs(1, 1);

    mv = cv.visitMethod(ACC_PUBLIC, "setMutatee", "(Ljava/lang/Object;)V", null, null);
    Label l01 = new Label();
    mv.visitLabel(l01);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitVarInsn(ALOAD, 1);
    // A mutatee that is not the operand class fails here with ClassCastException.
    mv.visitTypeInsn(CHECKCAST, ByteCodeHelper.toFullyQualifiedInternalForm(operandClassName));
    mv.visitFieldInsn(PUTFIELD, ByteCodeHelper.toFullyQualifiedInternalForm(mutatorClassName),
		             "mutatee", ByteCodeHelper.toFieldDescriptorObjectReference(operandClassName));
    Label l11 = new Label();
    mv.visitLabel(l11);
    mv.visitInsn(RETURN);
    Label l2 = new Label();
    mv.visitLabel(l2);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(mutatorClassName), l01, l2, 0);
    mv.visitLocalVariable("mutatee", "Ljava/lang/Object;", l01, l2, 1);
    mv.visitMaxs(2, 2);

    mv = cv.visitMethod(ACC_PUBLIC, "setValue", "(Ljava/lang/Object;)V", null, null);
    Label l02 = new Label();
    mv.visitLabel(l02);
    // Runs mutatee.method((Param) value). setValue before setMutatee fails with
    // NullPointerException. One mutator can apply values many times to the same mutatee, or be
    // pointed at another one.
    mv.visitVarInsn(ALOAD, 0);
    mv.visitFieldInsn(GETFIELD, ByteCodeHelper.toFullyQualifiedInternalForm(mutatorClassName),
		      "mutatee", ByteCodeHelper.toFieldDescriptorObjectReference(operandClassName));
    mv.visitVarInsn(ALOAD, 1);
    mv.visitTypeInsn(CHECKCAST, ByteCodeHelper.toFullyQualifiedInternalForm(mutatorParameterClassName));
    // The descriptor is built as (Lparam;)V, so the parameter class must be a reference type and
    // the setter must return void.
    mv.visitMethodInsn(INVOKEVIRTUAL, ByteCodeHelper.toFullyQualifiedInternalForm(operandClassName),
		       mutatorMethodName, ByteCodeHelper.toMethodDescriptorObjectReference(mutatorParameterClassName));
    Label l12 = new Label();
    mv.visitLabel(l12);
    mv.visitInsn(RETURN);
    Label l21 = new Label();
    mv.visitLabel(l21);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(mutatorClassName), l02, l21, 0);
    mv.visitLocalVariable("value", "Ljava/lang/Object;", l02, l21, 1);
    mv.visitMaxs(2, 2);

    cv.visitEnd();

    // The mutator is defined before the factory that instantiates it; only the factory class is
    // returned.
    ByteCodeHelper.loadClass(mutatorClassName, cw.toByteArray());

    cw = new ClassWriter(false);
    cv = cw;
    cv.visit(V1_5, ACC_PUBLIC + ACC_SUPER, ByteCodeHelper.toFullyQualifiedInternalForm(mutatorFactoryClassName),
             "java/lang/Object",
	     new String[] { "gov/va/med/hds/hdr/mapping/bean/BeanMutatorFactory" },
             null);

    mv = cv.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
    Label l03 = new Label();
    mv.visitLabel(l03);
    mv.visitLineNumber(6, l03);
    mv.visitVarInsn(ALOAD, 0);
    mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V");
    mv.visitInsn(RETURN);
    Label l13 = new Label();
    mv.visitLabel(l13);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(mutatorFactoryClassName), l03, l13, 0);
    mv.visitMaxs(1, 1);

    mv = cv.visitMethod(ACC_PUBLIC, "createInstance",
			     "()Lgov/va/med/hds/hdr/mapping/bean/BeanMutator;", null, null);
    Label l04 = new Label();
    mv.visitLabel(l04);
    mv.visitLineNumber(9, l04);
    // Each createInstance builds a new mutator with its no-argument constructor; NEW plus DUP puts
    // two entries on the stack, matching visitMaxs(2, 1).
    mv.visitTypeInsn(NEW, ByteCodeHelper.toFullyQualifiedInternalForm(mutatorClassName));
    mv.visitInsn(DUP);
    mv.visitMethodInsn(INVOKESPECIAL, ByteCodeHelper.toFullyQualifiedInternalForm(mutatorClassName), "<init>", "()V");
    mv.visitInsn(ARETURN);
    Label l14 = new Label();
    mv.visitLabel(l14);
    mv.visitLocalVariable("this", ByteCodeHelper.toFieldDescriptorObjectReference(mutatorFactoryClassName), l04, l14, 0);
    mv.visitMaxs(2, 1);

    cv.visitEnd();
    return ByteCodeHelper.loadClass(mutatorFactoryClassName, cw.toByteArray());
  }
}
