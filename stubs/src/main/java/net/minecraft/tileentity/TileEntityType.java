// Stand-in for Minecraft 1.16's TileEntityType: makes the tile entity of its blocks.
package net.minecraft.tileentity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.block.Block;

public class TileEntityType<T extends TileEntity> extends net.minecraftforge.registries.ForgeRegistryEntry<TileEntityType<?>> {
    public static final TileEntityType<ChestTileEntity> field_200971_b = Builder.func_223042_a(ChestTileEntity::new).func_206865_a(null);
    static { field_200971_b.setRegistryName("minecraft", "chest"); }

    private final Supplier<? extends T> factory;
    private final Set<Block> blocks;

    public TileEntityType(Supplier<? extends T> factory, Set<Block> blocks) { this.factory = factory; this.blocks = blocks; }

    /** create */
    public T func_200968_a() { return factory.get(); }
    public boolean func_223045_a(Block block) { return blocks.contains(block); }

    public static final class Builder<T extends TileEntity> {
        private final Supplier<? extends T> factory;
        private final Set<Block> blocks;

        private Builder(Supplier<? extends T> factory, Set<Block> blocks) { this.factory = factory; this.blocks = blocks; }

        /** create */
        public static <T extends TileEntity> Builder<T> func_223042_a(Supplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, new HashSet<>(Arrays.asList(blocks))); }

        /** build: there are no data fixers here, so the type argument is ignored. */
        public TileEntityType<T> func_206865_a(Object dataFixerType) { return new TileEntityType<>(factory, blocks); }
    }
}
