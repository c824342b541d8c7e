// Stand-in for Cubic Chunks' CubeProviderClient (another mod): the columns and cubes the client of a cubic world has received.
package com.cardinalstar.cubicchunks.client;

import java.util.HashMap;
import java.util.Map;

import com.cardinalstar.cubicchunks.world.CubePos;

import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;

public class CubeProviderClient implements IChunkProvider {
    private final World world;
    private final Map<Long, byte[]> columns = new HashMap<>();
    private final Map<Long, ExtendedBlockStorage> cubes = new HashMap<>();

    public CubeProviderClient(World world) { this.world = world; }

    private static long key(int x, int z) { return (long) x << 32 | (z & 0xFFFFFFFFL); }

    public void loadColumn(int x, int z, byte[] body) { columns.put(key(x, z), body); show("(column) " + x + " " + z); }
    public void loadCube(CubePos pos, ExtendedBlockStorage cube) {
        cubes.put(pos.key(), cube);
        int blocks = 0;
        for (byte b : cube.func_76658_g()) if (b != 0) blocks++;
        show("(cube) " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ", " + blocks + " blocks");
    }

    /** What the client received, as the launcher prints it. */
    private static void show(String text) {
        // Reporting each received column and cube to the launcher's console is this stub's own
        // addition, not something Cubic Chunks' client provider does.
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        host.Console.player(mc.field_71439_g == null ? "client" : mc.field_71439_g.func_146103_bH().getName(), text);
    }

    public Object getLoadedColumn(int x, int z) { return columns.get(key(x, z)); }
    public Object getLoadedCube(int x, int y, int z) { return cubes.get(new CubePos(x, y, z).key()); }

    @Override public boolean func_73149_a(int x, int z) { return columns.containsKey(key(x, z)); }
    @Override public Chunk func_73154_d(int x, int z) { return world.func_72964_e(x, z); }
}
