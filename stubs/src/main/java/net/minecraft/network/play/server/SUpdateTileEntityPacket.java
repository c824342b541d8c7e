// Stand-in for Minecraft 1.16's SUpdateTileEntityPacket: a tile entity's update tag.
package net.minecraft.network.play.server;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;

public class SUpdateTileEntityPacket {
    private final BlockPos pos;
    private final int type;
    private final CompoundNBT nbt;

    public SUpdateTileEntityPacket(BlockPos pos, int type, CompoundNBT nbt) { this.pos = pos; this.type = type; this.nbt = nbt; }

    /** getNbtCompound */
    public CompoundNBT func_148857_g() { return nbt; }
}
