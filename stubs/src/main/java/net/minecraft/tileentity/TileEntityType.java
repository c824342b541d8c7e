// Stand-in for Minecraft 1.16's TileEntityType: makes the tile entity of its blocks.
package net.minecraft.tileentity;

import java.util.function.Supplier;

import net.minecraft.block.Block;

public class TileEntityType<T extends TileEntity> extends net.minecraftforge.registries.ForgeRegistryEntry<TileEntityType<?>> {
    public static final TileEntityType<ChestTileEntity> field_200971_b = Builder.func_223042_a(ChestTileEntity::new).func_206865_a(null);
    static { field_200971_b.setRegistryName("minecraft", "chest"); }

    private final Supplier<? extends T> factory;
    public TileEntityType(Supplier<? extends T> factory) { this.factory = factory; }

    /** create */
    public T func_200968_a() { return factory.get(); }

    public static final class Builder<T extends TileEntity> {
        private final Supplier<? extends T> factory;

        private Builder(Supplier<? extends T> factory) { this.factory = factory; }

        /** create: the blocks own their tile entities through createTileEntity, so they are not kept here. */
        public static <T extends TileEntity> Builder<T> func_223042_a(Supplier<? extends T> factory, Block... blocks) { return new Builder<>(factory); }

        /** build: there are no data fixers here, so the type argument is ignored. */
        public TileEntityType<T> func_206865_a(Object dataFixerType) { return new TileEntityType<>(factory); }
    }
}
