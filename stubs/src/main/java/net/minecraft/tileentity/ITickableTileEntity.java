// Stand-in for Minecraft 1.16's ITickableTileEntity.
package net.minecraft.tileentity;

public interface ITickableTileEntity {
    /** tick */
    void func_73660_a();
}
