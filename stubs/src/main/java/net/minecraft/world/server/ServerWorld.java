// Stand-in for Minecraft 1.16's ServerWorld: one dimension of the integrated server, saved in the world folder.
package net.minecraft.world.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.INBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.state.Property;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.storage.DimensionSavedDataManager;
import net.minecraftforge.registries.ForgeRegistries;

public class ServerWorld extends net.minecraft.world.WorldServer {
    private final MinecraftServer server;
    private final File folder;
    private final DimensionSavedDataManager savedData;
    private final List<ServerPlayerEntity> players = new ArrayList<>();

    public ServerWorld(MinecraftServer server, RegistryKey<World> dimension, File folder) {
        super(dimension);
        this.server = server;
        this.folder = folder;
        savedData = new DimensionSavedDataManager(new File(folder, "data"));
    }

    @Override public MinecraftServer func_73046_m() { return server; }
    public DimensionSavedDataManager func_217481_x() { return savedData; }
    /** getSpawnPoint: on the surface at 0,0. */
    public BlockPos func_241135_u_() { return new BlockPos(0, SURFACE, 0); }

    public void addPlayer(ServerPlayerEntity player) { players.add(player); func_217376_c(player); }
    public void removePlayer(ServerPlayerEntity player) { players.remove(player); entities.remove(player); }

    /** markBlockForUpdate: the tile entity's description packet goes to the players in this world. */
    @Override public void func_147471_g(int x, int y, int z) {
        // Only the tile entity's packet goes out, at once, to every player in this world, and
        // nothing for a block without one; Minecraft queues the block in its player manager, so
        // only players watching the chunk get it, with the block change too.
        TileEntity tile = func_147438_o(x, y, z);
        Packet packet = tile == null ? null : tile.func_145844_m();
        if (packet != null) for (ServerPlayerEntity player : players) if (player instanceof EntityPlayerMP) ((EntityPlayerMP) player).field_71135_a.func_147359_a(packet);
    }

    /** Saves the changed blocks (with their 1.7.10 metadata) and the tile entities to blocks.dat. */
    public void save() {
        // Everything goes into one compressed blocks.dat; Minecraft's ServerWorld instead saves
        // chunks to region files through its chunk provider.
        CompoundNBT root = new CompoundNBT();
        ListNBT list = new ListNBT();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            CompoundNBT b = new CompoundNBT();
            b.func_74772_a("pos", e.getKey().func_218275_a());
            b.func_74778_a("block", String.valueOf(e.getValue().func_177230_c().getRegistryName()));
            CompoundNBT props = new CompoundNBT();
            for (Map.Entry<Property<?>, Comparable<?>> p : e.getValue().func_206871_b().entrySet()) props.func_74778_a(p.getKey().func_177701_a(), String.valueOf(p.getValue()));
            b.func_218657_a("properties", props);
            if (metadata.containsKey(e.getKey())) b.func_74768_a("meta", metadata.get(e.getKey()));
            list.add(b);
        }
        root.func_218657_a("blocks", list);
        ListNBT tileList = new ListNBT();
        for (TileEntity tile : loadedTiles()) tileList.add(tile.func_189515_b(new CompoundNBT()));
        root.func_218657_a("tiles", tileList);
        root.func_74772_a("time", gameTime);
        try {
            folder.mkdirs();
            CompressedStreamTools.func_244264_a(root, new File(folder, "blocks.dat"));
            saveChunkTags(folder);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        savedData.func_212775_b();
    }

    /** Reads blocks.dat back, when there is one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void load() throws IOException {
        loadChunkTags(folder);
        File file = new File(folder, "blocks.dat");
        if (!file.exists()) return;
        CompoundNBT root = CompressedStreamTools.func_244263_a(file);
        gameTime = root.func_74763_f("time");
        ListNBT list = root.func_150295_c("blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT b = list.func_150305_b(i);
            Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(b.func_74779_i("block")));
            if (block == null) continue;
            BlockState state = block.func_176223_P();
            CompoundNBT props = b.func_74775_l("properties");
            for (Property property : block.func_176194_O().func_177623_d()) {
                java.util.Optional value = property.func_185929_b(props.func_74779_i(property.func_177701_a()));
                if (value.isPresent()) state = state.func_206870_a(property, (Comparable) value.get());
            }
            BlockPos pos = BlockPos.func_218283_e(b.func_74763_f("pos"));
            blocks.put(pos, state);
            if (b.func_74762_e("meta") != 0) metadata.put(pos, b.func_74762_e("meta"));
        }
        ListNBT tileList = root.func_150295_c("tiles", 10);
        for (int i = 0; i < tileList.size(); i++) {
            CompoundNBT t = tileList.func_150305_b(i);
            BlockPos pos = new BlockPos(t.func_74762_e("x"), t.func_74762_e("y"), t.func_74762_e("z"));
            TileEntity legacy = TileEntity.func_145827_c(NBTTagCompound.of(t));
            if (legacy != null) { func_175690_a(pos, legacy); continue; }
            BlockState state = func_180495_p(pos);
            TileEntity tile = state.func_177230_c().createTileEntity(state, this);
            if (tile == null) continue;
            func_175690_a(pos, tile);
            tile.func_230337_a_(state, t);
        }
    }
}
