// Stand-in for Minecraft 1.16's Matrix3f: nothing is drawn, so it holds no numbers.
package net.minecraft.util.math.vector;

public final class Matrix3f {
}
