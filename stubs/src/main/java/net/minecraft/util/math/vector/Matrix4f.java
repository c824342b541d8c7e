// Stand-in for Minecraft 1.16's Matrix4f: nothing is drawn, so it holds no numbers.
package net.minecraft.util.math.vector;

public final class Matrix4f {
}
