// Stand-in for Minecraft 1.7.10's RenderGlobal: the world renderer; nothing is drawn here, so reloading its renderers only counts.
package net.minecraft.client.renderer;

public class RenderGlobal {
    public int reloads;
    /** The vertical render distance in cubes, which Cubic Chunks adds to this class. */
    public int RenderDistanceCubesVertical = 8;

    /** loadRenderers */
    public void func_72712_a() {
        reloads++;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        host.Console.player(mc.field_71439_g == null ? "client" : mc.field_71439_g.func_146103_bH().getName(), "(renderers reloaded)");
    }
}
