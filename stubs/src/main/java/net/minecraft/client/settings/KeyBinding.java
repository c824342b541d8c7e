// Stand-in for Minecraft's KeyBinding: a key and the presses not yet handled.
package net.minecraft.client.settings;

public class KeyBinding {
    private final String description;
    private final int key;
    private final String category;
    /** Presses not yet taken: the launcher's key action adds one. */
    private int presses;

    public KeyBinding(String description, int key, String category) { this.description = description; this.key = key; this.category = category; }

    /** isPressed: takes one waiting press. */
    public boolean func_151468_f() { if (presses == 0) return false; presses--; return true; }
    public String func_151464_g() { return description; }
    /** getKeyCode */
    public int func_151463_i() { return key; }
    /** The player presses the key once. */
    public void press() { presses++; }
}
