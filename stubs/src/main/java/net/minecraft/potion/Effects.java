// Stand-in for Minecraft 1.16's Effects: the effects the code applies.
package net.minecraft.potion;

public class Effects {
    public static final Effect field_76421_d = new Effect("slowness");
    public static final Effect field_76419_f = new Effect("mining_fatigue");
    public static final Effect field_76428_l = new Effect("regeneration");
    public static final Effect field_76429_m = new Effect("resistance");
    public static final Effect field_76437_t = new Effect("weakness");
}
