// Stand-in for Minecraft's Fluid.
package net.minecraft.fluid;

public class Fluid {
    public FluidState func_207188_f() { return new FluidState(this); }
}
