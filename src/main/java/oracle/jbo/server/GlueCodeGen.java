package oracle.jbo.server;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import oracle.jbo.JboException;
import oracle.jbo.common.JboNameUtil;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Generates, at run time, the glue subclass of a custom entity row class: its get and set hooks
 * call the row class's typed accessors by attribute index, and fall back to the internal get and
 * set for the other indexes. The class is defined beside the row class, in its class loader and
 * package.
 */
public class GlueCodeGen implements Opcodes
{
  /**
   * The class of that name in loader, or null when there is none.
   */
  static Class loadClass(String className, ClassLoader loader)
  {
    try
    {
      return Class.forName(className, false, loader);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  /**
   * A subclass glueName of superName whose getInvoke(int) calls the getter getNames[k] for the
   * index getIndexes[k] (else getInternal(int)), and whose setInvoke(int, Object) calls the
   * setter setNames[k] taking setTypes[k] for setIndexes[k] (else setInternal(int, Object)).
   */
  static Class generateClass(String glueName, String superName, String getInvoke,
                             String[] getNames, int[] getIndexes, Class[] getTypes,
                             String getInternal, String setInvoke, String[] setNames,
                             int[] setIndexes, Class[] setTypes, String setInternal,
                             ClassLoader loader)
  {
    try
    {
      Class superClass = Class.forName(superName, false, loader);
      String owner = superName.replace('.', '/');
      ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS)
      {
        protected String getCommonSuperClass(String type1, String type2)
        {
          return "java/lang/Object";
        }
      };
      cw.visit(V1_8, ACC_PUBLIC | ACC_SUPER, glueName.replace('.', '/'), null, owner, null);

      MethodVisitor mv = cw.visitMethod(ACC_PUBLIC, "<init>", "()V", null, null);
      mv.visitCode();
      mv.visitVarInsn(ALOAD, 0);
      mv.visitMethodInsn(INVOKESPECIAL, owner, "<init>", "()V", false);
      mv.visitInsn(RETURN);
      mv.visitMaxs(0, 0);
      mv.visitEnd();

      mv = cw.visitMethod(ACC_PROTECTED, getInvoke, "(I)Ljava/lang/Object;", null, null);
      mv.visitCode();
      for (int k = 0; k < getNames.length; k++)
      {
        Method m = JboNameUtil.findMethod(superClass, getNames[k], new Class[0], null);
        Label next = new Label();
        mv.visitVarInsn(ILOAD, 1);
        mv.visitLdcInsn(Integer.valueOf(getIndexes[k]));
        mv.visitJumpInsn(IF_ICMPNE, next);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitMethodInsn(INVOKEVIRTUAL, owner, getNames[k], Type.getMethodDescriptor(m), false);
        box(mv, m.getReturnType());
        mv.visitInsn(ARETURN);
        mv.visitLabel(next);
      }
      mv.visitVarInsn(ALOAD, 0);
      mv.visitVarInsn(ILOAD, 1);
      mv.visitMethodInsn(INVOKEVIRTUAL, owner, getInternal, "(I)Ljava/lang/Object;", false);
      mv.visitInsn(ARETURN);
      mv.visitMaxs(0, 0);
      mv.visitEnd();

      mv = cw.visitMethod(ACC_PROTECTED, setInvoke, "(ILjava/lang/Object;)V", null, null);
      mv.visitCode();
      for (int k = 0; k < setNames.length; k++)
      {
        Label next = new Label();
        mv.visitVarInsn(ILOAD, 1);
        mv.visitLdcInsn(Integer.valueOf(setIndexes[k]));
        mv.visitJumpInsn(IF_ICMPNE, next);
        mv.visitVarInsn(ALOAD, 0);
        mv.visitVarInsn(ALOAD, 2);
        unbox(mv, setTypes[k]);
        mv.visitMethodInsn(INVOKEVIRTUAL, owner, setNames[k],
                           Type.getMethodDescriptor(Type.VOID_TYPE, Type.getType(setTypes[k])), false);
        mv.visitInsn(RETURN);
        mv.visitLabel(next);
      }
      mv.visitVarInsn(ALOAD, 0);
      mv.visitVarInsn(ILOAD, 1);
      mv.visitVarInsn(ALOAD, 2);
      mv.visitMethodInsn(INVOKEVIRTUAL, owner, setInternal, "(ILjava/lang/Object;)V", false);
      mv.visitInsn(RETURN);
      mv.visitMaxs(0, 0);
      mv.visitEnd();
      cw.visitEnd();

      return MethodHandles.privateLookupIn(superClass, MethodHandles.lookup()).defineClass(cw.toByteArray());
    }
    catch (ReflectiveOperationException e)
    {
      throw new JboException(e);
    }
  }

  private static Class wrapper(Class primitive)
  {
    return java.lang.invoke.MethodType.methodType(primitive).wrap().returnType();
  }

  private static void box(MethodVisitor mv, Class type)
  {
    if (!type.isPrimitive())
      return;
    Class w = wrapper(type);
    mv.visitMethodInsn(INVOKESTATIC, Type.getInternalName(w), "valueOf",
                       Type.getMethodDescriptor(Type.getType(w), Type.getType(type)), false);
  }

  private static void unbox(MethodVisitor mv, Class type)
  {
    if (!type.isPrimitive())
    {
      mv.visitTypeInsn(CHECKCAST, Type.getInternalName(type));
      return;
    }
    Class w = wrapper(type);
    mv.visitTypeInsn(CHECKCAST, Type.getInternalName(w));
    mv.visitMethodInsn(INVOKEVIRTUAL, Type.getInternalName(w), type.getName() + "Value",
                       Type.getMethodDescriptor(Type.getType(type)), false);
  }
}
