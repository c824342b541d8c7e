// Stand-in for Minecraft's NonNullList: a fixed-size list whose empty slots hold a default.
package net.minecraft.util;

import java.util.AbstractList;
import java.util.Arrays;

public class NonNullList<E> extends AbstractList<E> {
    private final Object[] items;
    /** What an empty slot holds: kept as null in the array, which 1.7.10 code reads directly. */
    private final Object fill;

    private NonNullList(Object[] items, Object fill) { this.items = items; this.fill = fill; }

    /** withSize */
    public static <E> NonNullList<E> func_191197_a(int size, E fill) {
        Object[] items = new Object[size];
        Arrays.fill(items, fill);
        return new NonNullList<>(items, null);
    }
    /** A list over an array whose null entries read as fill. */
    public static <E> NonNullList<E> view(E[] items, E fill) { return new NonNullList<>(items, fill); }

    @SuppressWarnings("unchecked") @Override public E get(int i) { return (E) (items[i] == null ? fill : items[i]); }
    @Override public E set(int i, E value) {
        if (value == null) throw new NullPointerException();
        E old = get(i);
        items[i] = fill != null && value == fill ? null : value;
        return old;
    }
    @Override public int size() { return items.length; }
}
