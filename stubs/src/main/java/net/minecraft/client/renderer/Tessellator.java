// Stand-in for Minecraft 1.7.10's Tessellator: vertices are taken and nothing is drawn.
package net.minecraft.client.renderer;

public class Tessellator {
    /** instance */
    public static final Tessellator field_78398_a = new Tessellator();

    /** startDrawing */
    public void func_78371_b(int mode) {}
    /** startDrawingQuads */
    public void func_78382_b() {}
    /** setBrightness */
    public void func_78380_c(int brightness) {}
    /** setColorOpaque_F */
    public void func_78386_a(float red, float green, float blue) {}
    /** addTranslation */
    public void func_78372_c(float x, float y, float z) {}
    /** addVertex */
    public void func_78377_a(double x, double y, double z) {}
    /** setNormal */
    public void func_78375_b(float x, float y, float z) {}
    /** addVertexWithUV */
    public void func_78374_a(double x, double y, double z, double u, double v) {}
    /** setColorOpaque_I, setColorRGBA_I */
    public void func_78378_d(int color) {}
    public void func_78384_a(int color, int alpha) {}
    /** draw: the number of vertices drawn, none here. */
    public int func_78381_a() { return 0; }
}
