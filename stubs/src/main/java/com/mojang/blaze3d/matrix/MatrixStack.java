// Stand-in for Mojang's blaze3d MatrixStack: the push/pop depth of a transform stack; nothing is drawn.
package com.mojang.blaze3d.matrix;

import net.minecraft.util.math.vector.Matrix3f;
import net.minecraft.util.math.vector.Matrix4f;

public class MatrixStack {
    private int depth;

    public void func_227860_a_() { depth++; }
    public void func_227865_b_() { if (depth-- == 0) throw new IllegalStateException("Pop without push"); }
    public void func_227861_a_(double x, double y, double z) {}
    public void func_227862_a_(float x, float y, float z) {}
    public Entry func_227866_c_() { return new Entry(); }

    public static final class Entry {
        public Matrix4f func_227870_a_() { return new Matrix4f(); }
        public Matrix3f func_227872_b_() { return new Matrix3f(); }
    }
}
