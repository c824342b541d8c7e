// Stand-in for Minecraft 1.7.10's WorldSavedData: named data kept by a world's MapStorage.
package net.minecraft.world;

import net.minecraft.nbt.NBTTagCompound;

public abstract class WorldSavedData {
    /** mapName */
    public final String field_76190_i;
    private boolean dirty;

    public WorldSavedData(String name) { field_76190_i = name; }

    /** readFromNBT */
    public abstract void func_76184_a(NBTTagCompound tag);
    /** writeToNBT */
    public abstract void func_76187_b(NBTTagCompound tag);
    /** markDirty */
    public void func_76185_a() { dirty = true; }
    public boolean func_76188_b() { return dirty; }
    public void func_76186_a(boolean dirty) { this.dirty = dirty; }
}
