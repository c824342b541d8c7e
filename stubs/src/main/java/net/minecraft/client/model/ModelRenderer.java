// Stand-in for Minecraft 1.7.10's ModelRenderer: a model part's pivot and angles; nothing is drawn.
package net.minecraft.client.model;

public class ModelRenderer {
    /** rotationPointX, rotationPointY, rotationPointZ */
    public float field_78800_c, field_78797_d, field_78798_e;
    /** rotateAngleX, rotateAngleY, rotateAngleZ (radians) */
    public float field_78795_f, field_78796_g, field_78808_h;

    /** setRotationPoint */
    public void func_78793_a(float x, float y, float z) { field_78800_c = x; field_78797_d = y; field_78798_e = z; }
}
