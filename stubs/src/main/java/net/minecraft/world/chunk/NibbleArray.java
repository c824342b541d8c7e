// Stand-in for Minecraft 1.7.10's NibbleArray: 4096 values of 4 bits, two a byte.
package net.minecraft.world.chunk;

public class NibbleArray {
    public final byte[] field_76585_a;

    /**
     * Ignores bits; Minecraft indexes by it, matching only bits 4.
     */
    public NibbleArray(int size, int bits) { field_76585_a = new byte[size >> 1]; }
    public NibbleArray(byte[] data, int bits) { field_76585_a = data; }

    public int func_76582_a(int x, int y, int z) { int i = y << 8 | z << 4 | x; return field_76585_a[i >> 1] >> ((i & 1) << 2) & 15; }
    public void func_76581_a(int x, int y, int z, int value) {
        int i = y << 8 | z << 4 | x, shift = (i & 1) << 2;
        field_76585_a[i >> 1] = (byte) (field_76585_a[i >> 1] & ~(15 << shift) | (value & 15) << shift);
    }
}
