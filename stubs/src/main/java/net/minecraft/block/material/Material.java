// Stand-in for Minecraft's Material: whether a block is solid and whether placing replaces it.
package net.minecraft.block.material;

public class Material {
    public static final Material field_151579_a = new Material(false, true);  // air
    public static final Material field_151576_e = new Material(true, false);  // rock
    public static final Material field_151577_b = new Material(true, false);  // ground/grass
    public static final Material field_151575_d = new Material(true, false);  // wood
    public static final Material field_151573_f = new Material(true, false);  // iron
    public static final Material field_151580_n = new Material(false, false); // cloth
    public static final Material field_151586_h = new Material(false, true);  // water
    public static final Material field_151578_c = new Material(true, false);  // ground
    public static final Material field_151595_p = new Material(true, false);  // sand
    public static final Material field_151592_s = new Material(true, false);  // glass
    public static final Material field_151588_w = new Material(true, false);  // ice
    public static final Material field_151584_j = new Material(true, false);  // leaves
    public static final Material field_151585_k = new Material(false, false); // plants
    public static final Material field_151582_l = new Material(false, true);  // vine (tall grass)
    public static final Material field_151597_y = new Material(false, true);  // snow layer
    public static final Material field_151596_z = new Material(true, false);  // snow block
    public static final Material field_151572_C = new Material(true, false);  // gourd
    public static final Material field_151570_A = new Material(true, false);  // cactus

    private final boolean solid;
    private final boolean replaceable;

    public Material(boolean solid, boolean replaceable) { this.solid = solid; this.replaceable = replaceable; }

    public boolean func_76220_a() { return solid; }
    /** isLiquid */
    public boolean func_76224_d() { return this == field_151586_h; }
    /** blocksMovement */
    public boolean func_76230_c() { return solid; }
    /** isReplaceable */
    public boolean func_76222_j() { return replaceable; }
    /** isToolNotRequired: rock and metal drop only for a tool that can harvest them. */
    public boolean func_76229_l() { return this != field_151576_e && this != field_151573_f; }
}
