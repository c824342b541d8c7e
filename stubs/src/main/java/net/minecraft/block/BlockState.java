// Stand-in for Minecraft 1.16's BlockState: a block with its property values.
package net.minecraft.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.material.Material;
import net.minecraft.state.Property;
import net.minecraft.util.Direction;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = values; }

    /** getBlock */
    public Block func_177230_c() { return block; }
    /** get */
    public <T extends Comparable<T>> T func_177229_b(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property.func_177701_a() + " as it does not exist in " + block);
        return property.func_177699_b().cast(v);
    }
    /** with */
    public <T extends Comparable<T>, V extends T> BlockState func_206870_a(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property.func_177701_a() + " as it does not exist in " + block);
        if (!property.func_177700_c().contains(value)) throw new IllegalArgumentException("Cannot set property " + property.func_177701_a() + " to " + value);
        // Minecraft returns the one shared state from a precomputed table, so its states compare
        // by identity; this stub builds a new BlockState on each call, which is why equals and
        // hashCode below compare the block and the values.
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return new BlockState(block, next);
    }
    public Map<Property<?>, Comparable<?>> func_206871_b() { return values; }
    /** getMaterial */
    public Material func_185904_a() { return block.material; }
    /** getBlockHardness */
    public float func_185887_b(IBlockReader world, BlockPos pos) { return block.hardness; }
    /** isSolidSide: full solid blocks are solid on every side. */
    public boolean func_224755_d(IBlockReader world, BlockPos pos, Direction side) { return block.material.func_76220_a() && block.solid; }
    public boolean isAir() { return block.material == Material.field_151579_a; }

    @Override public boolean equals(Object o) { return o instanceof BlockState && ((BlockState) o).block == block && ((BlockState) o).values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() {
        StringBuilder s = new StringBuilder(String.valueOf(block.getRegistryName()));
        if (!values.isEmpty()) {
            s.append('[');
            String sep = "";
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) { s.append(sep).append(e.getKey().func_177701_a()).append('=').append(String.valueOf(e.getValue()).toLowerCase()); sep = ","; }
            s.append(']');
        }
        return s.toString();
    }
}
