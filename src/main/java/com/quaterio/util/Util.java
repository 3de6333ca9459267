package com.quaterio.util;

/**
 * The <code>Util</code> class holds the class name helpers used when rendering
 * Java source code.
 */
public class Util {
    /**
     * Returns the name under which the class is written in source code: primitives and
     * classes of java.lang by their simple name (arrays with "[]"), every other class by
     * its full name so that it needs no import.
     */
    public static String getClassName(Class c) {
        if(c.isArray()) {
            return getClassName(c.getComponentType()) + "[]";
        }
        if(c.isPrimitive() || c.getName().equals("java.lang." + c.getSimpleName())) {
            return c.getSimpleName();
        }
        return c.getName();
    }
    
    /**
     * Returns the wrapper class of a primitive type, for example Integer for int.
     * Any other class is returned as it is.
     */
    public static Class getClassObject(Class c) {
        if(c == int.class) return Integer.class;
        if(c == long.class) return Long.class;
        if(c == short.class) return Short.class;
        if(c == byte.class) return Byte.class;
        if(c == float.class) return Float.class;
        if(c == double.class) return Double.class;
        if(c == boolean.class) return Boolean.class;
        if(c == char.class) return Character.class;
        return c;
    }
}
