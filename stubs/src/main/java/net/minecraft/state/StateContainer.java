// Stand-in for Minecraft 1.16's StateContainer: a block's properties and its base state.
package net.minecraft.state;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;

public class StateContainer<O, S> {
    private final List<Property<?>> properties;
    private final S base;

    @SuppressWarnings("unchecked")
    private StateContainer(O owner, List<Property<?>> properties) {
        this.properties = properties;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.func_177700_c().iterator().next());
        base = (S) new BlockState((Block) owner, values);
    }

    /** getBaseState */
    public S func_177621_b() { return base; }
    public Collection<Property<?>> func_177623_d() { return properties; }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }

        /** add */
        public Builder<O, S> func_206894_a(Property<?>... added) { properties.addAll(Arrays.asList(added)); return this; }

        /**
         * No checks here, while Minecraft's builder throws on bad names, duplicate names or
         * properties with fewer than two values.
         */
        public StateContainer<O, S> func_235882_a_() { return new StateContainer<>(owner, properties); }
    }
}
