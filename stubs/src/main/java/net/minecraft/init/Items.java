// Stand-in for Minecraft 1.7.10's Items: the vanilla items the 1.7.10 code names, the same objects as 1.16's.
package net.minecraft.init;

import net.minecraft.item.Item;

public class Items {
    /** iron_pickaxe, iron_sword, diamond_sword, map */
    public static final Item field_151035_b = net.minecraft.item.Items.field_151035_b, field_151040_l = net.minecraft.item.Items.field_151040_l,
        field_151048_u = net.minecraft.item.Items.field_151048_u, field_151148_bJ = net.minecraft.item.Items.field_151148_bJ;
    /** stick, iron_ingot, redstone, emerald */
    public static final Item field_151055_y = net.minecraft.item.Items.field_151055_y, field_151042_j = net.minecraft.item.Items.field_151042_j,
        field_151137_ax = net.minecraft.item.Items.field_151137_ax, field_151166_bC = net.minecraft.item.Items.field_151166_bC;
}
