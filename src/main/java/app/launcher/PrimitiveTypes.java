/*
 * Holds shared empty arrays and a map from each primitive class to its wrapper class, built when
 * the class loads. The static block looks up each wrapper by name through loadClass, keeps it in
 * its static field, and stores it under the primitive's TYPE, so e.g. int.class maps to
 * Integer.class.
 */
package app.launcher;

import java.util.HashMap;
import java.util.Map;

public class PrimitiveTypes {

    /**
     * ProxyFactory's MethodInvocation substitutes this for a null argument array, so getArguments
     * never returns null.
     */
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public static final Class[] EMPTY_CLASSES = new Class[0];
    static Class integerClass;
    static Class characterClass;
    static Class booleanClass;
    static Class shortClass;
    static Class longClass;
    static Class floatClass;
    static Class doubleClass;
    static Class byteClass;
    private static final Map primitiveToWrapper = new HashMap();

    static {
        primitiveToWrapper.put(Integer.TYPE, integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")));
        primitiveToWrapper.put(Character.TYPE, characterClass != null ? characterClass : (characterClass = loadClass("java.lang.Character")));
        primitiveToWrapper.put(Boolean.TYPE, booleanClass != null ? booleanClass : (booleanClass = loadClass("java.lang.Boolean")));
        primitiveToWrapper.put(Short.TYPE, shortClass != null ? shortClass : (shortClass = loadClass("java.lang.Short")));
        primitiveToWrapper.put(Long.TYPE, longClass != null ? longClass : (longClass = loadClass("java.lang.Long")));
        primitiveToWrapper.put(Float.TYPE, floatClass != null ? floatClass : (floatClass = loadClass("java.lang.Float")));
        primitiveToWrapper.put(Double.TYPE, doubleClass != null ? doubleClass : (doubleClass = loadClass("java.lang.Double")));
        primitiveToWrapper.put(Byte.TYPE, byteClass != null ? byteClass : (byteClass = loadClass("java.lang.Byte")));
    }

    /**
     * Turns a missing class into an unchecked NoClassDefFoundError carrying the original exception
     * as its cause, so the static block needs no checked-exception handling.
     */
    static Class loadClass(String pClassName) {
        try {
            return Class.forName(pClassName);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(e);
        }
    }

}
