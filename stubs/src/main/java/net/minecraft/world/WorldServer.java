// Stand-in for Minecraft 1.7.10's WorldServer: the server's world of one dimension (the 1.16 ServerWorld extends it).
// Its chunks keep their saved tags in chunks.dat beside the world's blocks: the tag a chunk had is
// handed to Forge's ChunkDataEvent.Load when the chunk is first asked for, and every chunk handed out
// is written back through ChunkDataEvent.Save when the world saves, with the world's 1.7.10 saved data.
package net.minecraft.world;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.ChunkDataEvent;

public abstract class WorldServer extends World {
    /** theChunkProviderServer, 1.7.10 */
    public final ChunkProviderServer field_73059_b = new ChunkProviderServer();
    private final Map<Long, NBTTagCompound> saved = new HashMap<>();

    protected WorldServer(RegistryKey<World> dimension) { super(dimension, false); }

    private Boolean cubic;
    private net.minecraft.world.chunk.IChunkProvider cubes;
    private net.minecraft.server.management.PlayerManager players;

    /** Whether Cubic Chunks runs this world (its level.dat says so). */
    public boolean cubic() { return cubic != null ? cubic : (cubic = com.cardinalstar.cubicchunks.CubicChunks.isCubic(this)); }
    /** getChunkProvider: Cubic Chunks' provider in a cubic world. */
    @Override public net.minecraft.world.chunk.IChunkProvider func_72863_F() {
        if (!cubic()) return super.func_72863_F();
        return cubes != null ? cubes : (cubes = new com.cardinalstar.cubicchunks.server.CubeProviderServer(this));
    }
    /** getPlayerManager: Cubic Chunks' in a cubic world. */
    public net.minecraft.server.management.PlayerManager func_73040_p() {
        if (players == null) players = cubic() ? new com.cardinalstar.cubicchunks.server.CubicPlayerManager(this) : new net.minecraft.server.management.PlayerManager(this);
        return players;
    }

    public class ChunkProviderServer {
        /** The loaded chunks. */
        public List<Chunk> func_152380_a() { return new ArrayList<>(chunks.values()); }
    }

    /** A chunk saved before is loaded with its tag; a new one is the chunk the world type's generator makes. */
    @Override protected Chunk loadChunk(int x, int z) {
        NBTTagCompound tag = saved.remove((long) x << 32 | (z & 0xffffffffL));
        if (tag == null) return func_72912_H().func_76067_t().getChunkGenerator(this, "").func_73154_d(x, z);
        Chunk chunk = super.loadChunk(x, z);
        MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Load(chunk, tag));
        return chunk;
    }

    protected void loadChunkTags(File folder) throws IOException {
        File file = new File(folder, "chunks.dat");
        if (!file.exists()) return;
        NBTTagList list = NBTTagCompound.of(CompressedStreamTools.func_244263_a(file)).func_150295_c("chunks", 10);
        for (int i = 0; i < list.func_74745_c(); i++) {
            NBTTagCompound c = list.func_150305_b(i);
            saved.put((long) c.func_74762_e("xPos") << 32 | (c.func_74762_e("zPos") & 0xffffffffL), c);
        }
    }

    protected void saveChunkTags(File folder) throws IOException {
        NBTTagList list = new NBTTagList();
        for (NBTTagCompound tag : saved.values()) list.func_74742_a(tag);
        for (Chunk chunk : chunks.values()) {
            NBTTagCompound tag = new NBTTagCompound();
            tag.func_74768_a("xPos", chunk.field_76635_g);
            tag.func_74768_a("zPos", chunk.field_76647_h);
            MinecraftForge.EVENT_BUS.post(new ChunkDataEvent.Save(chunk, tag));
            if (tag.func_150296_c().size() > 2) list.func_74742_a(tag);
        }
        NBTTagCompound root = new NBTTagCompound();
        root.func_74782_a("chunks", list);
        CompressedStreamTools.func_244264_a(root, new File(folder, "chunks.dat"));
        perWorldStorage.func_75744_a();
    }
}
