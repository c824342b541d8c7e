// Stand-in for Minecraft's GameSettings.
package net.minecraft.client;

public class GameSettings {
    /** hideGUI */
    public boolean field_74319_N;
    /** mouseSensitivity */
    public float field_74341_c = 0.5F;
}
