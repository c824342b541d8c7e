// Stand-in for Minecraft 1.7.10's NBTSizeTracker: the most bytes a tag being read may take.
package net.minecraft.nbt;

public class NBTSizeTracker {
    final long max;

    public NBTSizeTracker(long max) { this.max = max; }
}
