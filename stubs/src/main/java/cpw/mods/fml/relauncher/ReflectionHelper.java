// Stand-in for FML 1.7.10's ReflectionHelper: a private field read or written by the first of its names the class declares.
package cpw.mods.fml.relauncher;

import java.lang.reflect.Field;

public class ReflectionHelper {
    private static Field field(Class<?> type, String... names) {
        for (String name : names) {
            try { Field f = type.getDeclaredField(name); f.setAccessible(true); return f; } catch (NoSuchFieldException ignored) {}
        }
        throw new IllegalArgumentException("No field " + String.join("/", names) + " in " + type.getName());
    }

    @SuppressWarnings("unchecked")
    public static <T, E> T getPrivateValue(Class<? super E> type, E instance, String... names) {
        try { return (T) field(type, names).get(instance); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }

    public static <T, E> void setPrivateValue(Class<? super T> type, T instance, E value, String... names) {
        try { field(type, names).set(instance, value); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
    }
}
