// Stand-in for Minecraft 1.7.10's MovementInput: the keys the player holds.
package net.minecraft.util;

public class MovementInput {
    /** moveStrafe */
    public float field_78902_a;
    /** moveForward */
    public float field_78900_b;
    /** jump */
    public boolean field_78901_c;
    /** sneak */
    public boolean field_78899_d;
}
