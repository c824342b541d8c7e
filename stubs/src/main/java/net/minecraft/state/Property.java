// Stand-in for Minecraft 1.16's Property: a named block state property with its allowed values.
package net.minecraft.state;

import java.util.Collection;
import java.util.Optional;

public class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final Collection<T> values;

    public Property(String name, Class<T> type, Collection<T> values) { this.name = name; this.type = type; this.values = values; }

    public String func_177701_a() { return name; }
    public Collection<T> func_177700_c() { return values; }
    public Class<T> func_177699_b() { return type; }
    /** parseValue */
    public Optional<T> func_185929_b(String value) {
        // Ignores case, unlike Minecraft, where only exact names like "true" or "north" parse.
        for (T v : values) if (String.valueOf(v).equalsIgnoreCase(value)) return Optional.of(v);
        return Optional.empty();
    }
}
