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

    private final boolean solid;
    private final boolean replaceable;

    public Material(boolean solid, boolean replaceable) { this.solid = solid; this.replaceable = replaceable; }

    public boolean func_76220_a() { return solid; }
    /** isReplaceable */
    public boolean func_76222_j() { return replaceable; }
}
