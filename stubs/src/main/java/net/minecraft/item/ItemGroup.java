// Stand-in for Minecraft's ItemGroup: a creative tab.
package net.minecraft.item;

public abstract class ItemGroup {
    public ItemGroup(String label) {}

    /** createIcon */
    public abstract ItemStack func_78016_d();
}
