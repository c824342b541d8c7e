// Stand-in for Minecraft 1.16's MainWindow: a fixed scaled size.
package net.minecraft.client;

public class MainWindow {
    public int func_198107_o() { return 427; }
    public int func_198087_p() { return 240; }
}
