// Stand-in for Minecraft's GameSettings.
package net.minecraft.client;

public class GameSettings {
    /** keyBindInventory */
    public final net.minecraft.client.settings.KeyBinding field_151445_Q = new net.minecraft.client.settings.KeyBinding("key.inventory", 18, "key.categories.inventory");
    /** hideGUI */
    public boolean field_74319_N;
    /** mouseSensitivity */
    public float field_74341_c = 0.5F;
    /** particleSetting: 0 all, 1 decreased, 2 minimal */
    public int field_74362_aa;
}
