// Replacement of the maker's general library (not served by any registry), written for this project from its callers.
package ch.abacus.java;

import java.lang.reflect.Method;

/** Reflection helpers. */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Finds a declared method of c or one of its superclasses and makes it accessible.
     *
     * @return the method, or null if there is none
     */
    public static Method getAccessibleMethod(final Class<?> c, final String name, final Class<?>[] params) {
        for (Class<?> cls = c; cls != null; cls = cls.getSuperclass()) {
            try {
                final Method m = cls.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // weiter in der Oberklasse suchen
            }
        }
        return null;
    }
}
