// Stand-in for Minecraft 1.16's FluidState.
package net.minecraft.fluid;

public class FluidState {
    /**
     * Only the fluid is held; the game's state also carries level and falling properties.
     */
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid func_206886_c() { return fluid; }
    /** isEmpty */
    public boolean func_206888_e() { return fluid == Fluids.field_204541_a; }
}
