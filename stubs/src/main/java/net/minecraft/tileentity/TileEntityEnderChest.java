// Stand-in for Minecraft's ender chest tile entity: the block through which a player's ender inventory opens.
package net.minecraft.tileentity;

public class TileEntityEnderChest extends TileEntity {
    public static final TileEntityType<TileEntityEnderChest> TYPE = TileEntityType.Builder.func_223042_a(TileEntityEnderChest::new).func_206865_a(null);
    static { TYPE.setRegistryName("minecraft", "ender_chest"); }

    public TileEntityEnderChest() { super(TYPE); }
}
