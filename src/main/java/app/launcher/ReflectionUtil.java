/*
 * Reflection helpers that look up classes, fields and methods by name, read static int or String
 * fields with a fallback default, invoke getters, and dump a class's own members to the verbose
 * log. Lookups return null or the supplied default instead of throwing. The non-Silent variants
 * rethrow only when isDebug() is true, and it returns false, so in practice they behave like the
 * Silent ones. Field lookups and findDeclaredMethod also call setAccessible(true), so callers can
 * read non-public members.
 */
package app.launcher;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ReflectionUtil {

    public static boolean DEBUG = false;

    /**
     * Returns a fixed false and does not read DEBUG. It guards each rethrow in the lookups.
     */
    private static final boolean isDebug() {
        return false;
    }

    /**
     * Logs the class line, with its superclass unless that is Object. It then logs each field with
     * its modifiers, type and name, plus the current value for static fields, and finally each
     * method via dumpMethod. Only members declared by this class appear, not inherited ones.
     */
    public static void dumpClass(Class<?> clazz) {

        if (clazz == null) {
            Log.v("Acme.Reflection", "Class is null");
            return;
        }

        Field[] fields = clazz.getDeclaredFields();
        Log.v("Acme.Reflection", "Class " + clazz.getCanonicalName() + (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class ? " extends " + clazz.getSuperclass().getCanonicalName() : ""));
        for (Field field : fields) {
            StringBuilder sb = new StringBuilder("    ");
            sb.append(Modifier.toString(field.getModifiers())).append(" ").append(field.getType().getSimpleName()).append(" ").append(field.getName());

            if (Modifier.isStatic(field.getModifiers())) {
                boolean access = false;
                // Access is opened just for the read and turned off again afterwards, so the
                // field's accessible flag ends as it started.
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                    access = true;
                }

                try {
                    // For a static field the receiver is ignored, so passing clazz works. A failed
                    // read just omits the " = value" part.
                    Object object = field.get(clazz);
                    sb.append(" = ").append(object);
                }
                catch (IllegalArgumentException | IllegalAccessException e) {
                }

                if (access) {
                    field.setAccessible(false);
                }
            }
            sb.append(";");
            Log.v("Acme.Reflection", sb.toString());
        }
        Log.v("Acme.Reflection", "    ");

        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            dumpMethod(method);
        }
    }

    public static void dumpMethod(Method method) {
        StringBuilder sb = new StringBuilder("    ");
        // Produces lines such as "public static int f(java.lang.String, int);". The return type
        // uses its simple name, while parameters use getName.
        sb.append(Modifier.toString(method.getModifiers())).append(" ").append(method.getReturnType().getSimpleName()).append(" ").append(method.getName()).append("(");

        Class<?>[] paramTypes = method.getParameterTypes();
        boolean first = true;
        for (Class<?> param : paramTypes) {
            if (first) {
                first = false;
            }
            else {
                sb.append(", ");
            }

            sb.append(param.getName());
        }
        // The last parameter of a varargs method is an array, so it prints as
        // "[Ljava.lang.String;" with "..." appended.
        if (method.isVarArgs()) {
            sb.append("...");
        }
        sb.append(");");
        Log.v("Acme.Reflection", sb.toString());
    }

    /**
     * A null or unknown name gives null. Class.forName also initializes the class it loads.
     */
    public static Class<?> findClass(String name) {
        Class<?> clazz = null;
        if (name != null) {
            try {
                clazz = Class.forName(name);
            }
            catch (ClassNotFoundException e) {
                if (isDebug()) throw new RuntimeException(e);
            }
        }
        return clazz;
    }

    /**
     * getDeclaredField finds any field of this class, private ones included, but none from
     * superclasses. Catching Exception covers both a missing field and a SecurityException.
     */
    public static Field findDeclaredField(Class<?> clazz, String name) {
        Field field = null;
        if (clazz != null) {
            try {
                Field declaredField = clazz.getDeclaredField(name);
                declaredField.setAccessible(true);
                field = declaredField;
            }
            catch (Exception e) {
                if (isDebug()) throw new RuntimeException(e);
            }
        }

        return field;
    }

    /**
     * getField searches public fields, including inherited ones.
     */
    public static Field findPublicField(Class<?> clazz, String name) {
        Field field = null;
        if (clazz != null) {
            try {
                Field publicField = clazz.getField(name);
                publicField.setAccessible(true);
                field = publicField;
            }
            catch (Exception e) {
                if (isDebug()) throw new RuntimeException(e);
            }
        }

        return field;
    }


    /**
     * Behaves like findPublicField but catches only SecurityException and NoSuchFieldException.
     */
    public static Field findPublicFieldSilent(Class<?> clazz, String name) {
        Field field = null;
        if (clazz != null) {
            try {
                Field publicField = clazz.getField(name);
                publicField.setAccessible(true);
                field = publicField;
            }
            catch (SecurityException | NoSuchFieldException ignored) {
            }
        }
        return field;
    }

    public static Field findDeclaredFieldSilent(Class<?> clazz, String name) {
        Field field = null;
        if (clazz != null) {
            try {
                Field declaredField = clazz.getDeclaredField(name);
                declaredField.setAccessible(true);
                field = declaredField;
            }
            catch (SecurityException | NoSuchFieldException ignored) {
            }
        }
        return field;
    }

    /**
     * Matches a method declared by this class with exactly these parameter types, and makes it
     * accessible before returning it.
     */
    public static Method findDeclaredMethod(Class<?> clazz, String name, Class<?>... args) {
        Method m = null;
        if (clazz != null) {
            try {
                m = clazz.getDeclaredMethod(name, args);
                m.setAccessible(true);
            }
            catch (NoSuchMethodException e) {
                if (isDebug()) throw new RuntimeException(e);
            }
        }
        return m;
    }


    /**
     * Finds public methods, inherited ones included, and leaves their accessibility unchanged.
     */
    public static Method findPublicMethodSilent(Class<?> clazz, String name, Class<?>... args) {
        Method m = null;
        if (clazz != null) {
            try {
                m = clazz.getMethod(name, args);
            }
            catch (NoSuchMethodException ignored) {
            }
        }
        return m;
    }

    /**
     * An unknown or null class name makes findClass return null, and findPublicMethod then returns
     * null as well.
     */
    public static Method findMethod(String className, String name, Class<?>... args) {
        Class<?> clazz = findClass(className);
        return findPublicMethod(clazz, name, args);
    }

    public static Method findPublicMethod(Class<?> clazz, String name, Class<?>... args) {
        Method m = null;
        if (clazz != null) {
            try {
                m = clazz.getMethod(name, args);
            }
            catch (NoSuchMethodException e) {
                if (isDebug()) throw new RuntimeException(e);
            }
        }
        return m;
    }

    /**
     * Returns the default when the class or field is missing or its value cannot be read as an
     * int.
     */
    public static int getIntField(String className, String name, int defaultValue) {

        try {
            Class<?> clazz = Class.forName(className);
            defaultValue = getIntField(clazz, name, defaultValue);
        }
        catch (ClassNotFoundException ignored) {
        }

        return defaultValue;
    }

    public static int getIntField(Class clazz, String name, int defaultValue) {
        try {
            Field field = findPublicFieldSilent(clazz, name);
            if (field != null) {
                // The Class object is passed as the receiver, so only static fields can be read.
                // An instance field, or one not widenable to int such as a long, throws inside
                // getInt and the default is kept.
                defaultValue = (int) field.getInt(clazz);
            }
        }
        catch (Exception ignored) {
        }
        return defaultValue;
    }

    public static String getStringField(String className, String name, String defaultValue) {

        try {
            Class<?> clazz = Class.forName(className);
            defaultValue = getStringField(clazz, name, defaultValue);
        }
        catch (ClassNotFoundException ignored) {
        }

        return defaultValue;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    public static String getStringField(Class clazz, String name, String defaultValue) {
        try {
            Field field = ReflectionUtil.findPublicFieldSilent(clazz, name);
            if (field != null) {
                // A static field holding a non-String value throws ClassCastException, which is
                // not caught here and propagates to the caller.
                defaultValue = (String) field.get(clazz);
            }
        }
        catch (IllegalArgumentException | IllegalAccessException ignored) {
        }
        return defaultValue;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    public static Object invokeGetter(Object obj, Method getter, Object defaultValue) {
        if (obj != null && getter != null) {
            try {
                defaultValue = getter.invoke(obj);
            }
            catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
            }
        }
        return defaultValue;
    }

}
