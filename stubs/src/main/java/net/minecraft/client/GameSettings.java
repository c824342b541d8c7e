// Stand-in for Minecraft's GameSettings.
package net.minecraft.client;

public class GameSettings {
    /** hideGUI */
    public boolean field_74319_N;
    /** mouseSensitivity */
    public float field_74341_c = 0.5F;
    /** particleSetting: 0 all, 1 decreased, 2 minimal */
    public int field_74362_aa;
}
