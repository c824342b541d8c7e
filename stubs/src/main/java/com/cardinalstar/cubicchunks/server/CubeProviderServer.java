// Stand-in for Cubic Chunks' CubeProviderServer (another mod): a cubic server world's provider, made from the world's own chunks;
// it sets the world's height bounds from the save's data/cubicChunksData.dat.
package com.cardinalstar.cubicchunks.server;

import com.cardinalstar.cubicchunks.CubicChunks;
import com.cardinalstar.cubicchunks.mixin.api.ICubicWorldInternal;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

public class CubeProviderServer implements IChunkProvider {
    private final World world;

    public CubeProviderServer(World world) {
        this.world = world;
        NBTTagCompound data = CubicChunks.data(world.func_72860_G().func_75765_b(), "data/cubicChunksData.dat").func_74775_l("data");
        if (data.func_74764_b("minHeight")) ((ICubicWorldInternal) world).setHeightBounds(data.func_74762_e("minHeight"), data.func_74762_e("maxHeight"));
    }

    public Chunk getLoadedColumn(int x, int z) { return world.func_72964_e(x, z); }

    @Override public boolean func_73149_a(int x, int z) { return true; }
    @Override public Chunk func_73154_d(int x, int z) { return world.func_72964_e(x, z); }
}
