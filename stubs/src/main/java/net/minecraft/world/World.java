// Stand-in for Minecraft's World: blocks, tile entities and entities of one dimension over a flat terrain.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.block.ITileEntityProvider;
import net.minecraft.entity.Entity;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.fluid.FluidState;
import net.minecraft.fluid.Fluids;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.border.WorldBorder;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.Heightmap;
import net.minecraftforge.common.util.BlockSnapshot;

public abstract class World implements com.cardinalstar.cubicchunks.mixin.api.ICubicWorldInternal, com.cardinalstar.cubicchunks.world.api.IMinMaxHeight, IWorld, IBlockAccess {
    // Cubic Chunks' members, which it mixes into World: the height bounds (maximum exclusive), vanilla's until set.
    private int minHeight = 0, maxHeight = 256;
    @Override public void setHeightBounds(int min, int max) { minHeight = min; maxHeight = max; }
    @Override public int getMinHeight() { return minHeight; }
    @Override public int getMaxHeight() { return maxHeight; }
    /** markBlockRangeForRenderUpdate, 1.7.10: nothing is drawn here. */
    public void func_147458_c(int x0, int y0, int z0, int x1, int y1, int z1) {}

    public static final RegistryKey<World> field_234918_g_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("overworld"));
    public static final RegistryKey<World> field_234919_h_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("the_nether"));
    public static final RegistryKey<World> field_234920_i_ = RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation("the_end"));
    /** The flat terrain: bedrock at 0, stone up to 59, dirt up to 62, grass at 63; players stand at 64. */
    public static final int SURFACE = 64;

    public final boolean field_72995_K;
    public final Random field_73012_v = new Random();
    /** Forge: while set, block changes are recorded so a cancelled placement can be undone. */
    public boolean captureBlockSnapshots;
    public final ArrayList<BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();
    protected final Map<BlockPos, BlockState> blocks;
    /** The 1.7.10 metadata (0-15) of the positions that have any but 0. */
    protected final Map<BlockPos, Integer> metadata;
    protected final Map<BlockPos, TileEntity> tiles;
    protected final List<Entity> entities = new ArrayList<>();
    /** playerEntities, 1.7.10: the players in this world. */
    public final List<net.minecraft.entity.player.EntityPlayer> field_73010_i = new java.util.AbstractList<net.minecraft.entity.player.EntityPlayer>() {
        @Override public net.minecraft.entity.player.EntityPlayer get(int i) { return players().get(i); }
        @Override public int size() { return players().size(); }
    };
    private final RegistryKey<World> dimension;
    private final WorldBorder border = new WorldBorder();
    protected long gameTime;
    /** Counts block and metadata changes, so a 1.7.10 chunk knows when to read its sections again. */
    private long changes;
    /** The 1.7.10 chunks handed out so far, one object a position; every chunk of the flat world counts as loaded. */
    protected final Map<Long, Chunk> chunks = new java.util.LinkedHashMap<>();
    private net.minecraft.world.storage.WorldInfo info;
    /** perWorldStorage, Forge 1.7.10: saved with the world. */
    public final net.minecraft.world.storage.MapStorage perWorldStorage = new net.minecraft.world.storage.MapStorage(() -> func_72860_G().func_75765_b());

    /** provider, 1.7.10: the world's dimension id */
    public final WorldProvider field_73011_w;

    protected World(RegistryKey<World> dimension, boolean remote, Map<BlockPos, BlockState> blocks, Map<BlockPos, Integer> metadata, Map<BlockPos, TileEntity> tiles) {
        field_73011_w = new WorldProvider(dimension == field_234919_h_ ? -1 : dimension == field_234920_i_ ? 1 : 0);
        this.dimension = dimension; field_72995_K = remote; this.blocks = blocks; this.metadata = metadata; this.tiles = tiles;
    }
    protected World(RegistryKey<World> dimension, boolean remote) { this(dimension, remote, new HashMap<>(), new HashMap<>(), new HashMap<>()); }

    public RegistryKey<World> func_234923_W_() { return dimension; }
    public long changes() { return changes; }
    /** getChunkProvider, 1.7.10 */
    public net.minecraft.world.chunk.IChunkProvider func_72863_F() {
        return new net.minecraft.world.chunk.IChunkProvider() {
            @Override public boolean func_73149_a(int x, int z) { return true; }
            @Override public Chunk func_73154_d(int x, int z) { return func_72964_e(x, z); }
        };
    }
    /** getChunkFromChunkCoords, 1.7.10: the same object for a position until the world goes. */
    public Chunk func_72964_e(int x, int z) {
        long key = (long) x << 32 | (z & 0xffffffffL);
        Chunk chunk = chunks.get(key);
        if (chunk == null) chunks.put(key, chunk = loadChunk(x, z));
        chunk.func_76587_i();
        return chunk;
    }
    /** A chunk not handed out before: the flat terrain's, whose sections the world's blocks give. */
    protected Chunk loadChunk(int x, int z) { return new Chunk(this, x, z); }
    /** getWorldInfo, 1.7.10: read from the save's level.dat when there is one. */
    public net.minecraft.world.storage.WorldInfo func_72912_H() { return info != null ? info : (info = net.minecraft.world.storage.WorldInfo.read(func_72860_G().func_75765_b())); }
    /** getHeight, 1.7.10 */
    public int func_72800_K() { return 256; }
    /** getPlayerEntityByUUID, 1.7.10 */
    public net.minecraft.entity.player.EntityPlayer func_152378_a(java.util.UUID id) {
        for (net.minecraft.entity.player.EntityPlayer p : field_73010_i) if (p.func_110124_au().equals(id)) return p;
        return null;
    }
    @Override public boolean func_201670_d() { return field_72995_K; }
    /** getServer */
    public MinecraftServer func_73046_m() { return null; }
    public long func_82737_E() { return gameTime; }
    public int func_217301_I() { return 256; }
    public WorldBorder func_175723_af() { return border; }

    public static BlockState terrain(BlockPos pos) {
        int y = pos.func_177956_o();
        Block block = y == 0 ? Blocks.field_150357_h : y < 60 ? Blocks.field_150348_b : y < 63 ? Blocks.field_150346_d : y == 63 ? Blocks.field_196658_i : Blocks.field_150350_a;
        return block.func_176223_P();
    }

    /** getSaveHandler: the server's world folder, for every dimension. */
    public net.minecraft.world.storage.ISaveHandler func_72860_G() { return () -> func_73046_m().worldFolder(); }
    /** playSoundAtEntity, 1.7.10: players within 16 blocks hear it; the launcher shows which sound. */
    public void func_72956_a(net.minecraft.entity.Entity entity, String sound, float volume, float pitch) {
        for (Entity e : entities) {
            if (e instanceof PlayerEntity && e.func_70092_e(entity.func_226277_ct_(), entity.func_226278_cu_(), entity.func_226281_cx_()) <= 256) host.Console.player(((PlayerEntity) e).func_146103_bH().getName(), "(sound) " + sound);
        }
    }
    /** getLightBrightnessForSkyBlocks, 1.7.10: the flat world is in full light. */
    public int func_72802_i(int x, int y, int z, int minimum) { return 15 << 20 | 15 << 4; }
    /** getBlock, 1.7.10 */
    public net.minecraft.block.Block func_147439_a(int x, int y, int z) { return func_180495_p(new BlockPos(x, y, z)).func_177230_c(); }
    /** getTileEntity, 1.7.10 */
    public TileEntity func_147438_o(int x, int y, int z) { return func_175625_s(new BlockPos(x, y, z)); }
    @Override public BlockState func_180495_p(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : pos.func_177956_o() < 0 || pos.func_177956_o() >= func_217301_I() ? Blocks.field_150350_a.func_176223_P() : terrain(pos);
    }
    public boolean func_175623_d(BlockPos pos) { return func_180495_p(pos).isAir(); }
    /** isBlockLoaded: the whole flat world is loaded. */
    public boolean func_175667_e(BlockPos pos) { return pos.func_177956_o() >= 0 && pos.func_177956_o() < func_217301_I(); }
    public Chunk func_175726_f(BlockPos pos) { return new Chunk(pos.func_177958_n() >> 4, pos.func_177952_p() >> 4); }
    public FluidState func_204610_c(BlockPos pos) { return (func_180495_p(pos).func_177230_c() == Blocks.field_150355_j ? Fluids.field_204546_a : Fluids.field_204541_a).func_207188_f(); }

    /** setBlockState: replaces the block, calling the old block's onReplaced and making the new block's tile entity; another block starts at metadata 0. */
    public boolean func_180501_a(BlockPos pos, BlockState state, int flags) {
        return set(pos, state, func_180495_p(pos).func_177230_c() == state.func_177230_c() ? metadata(pos) : 0, flags);
    }
    private boolean set(BlockPos pos, BlockState state, int meta, int flags) {
        if (!func_175667_e(pos)) return false;
        BlockState old = func_180495_p(pos);
        if (old.equals(state) && metadata(pos) == meta) return false;
        if (captureBlockSnapshots && !field_72995_K) capturedBlockSnapshots.add(BlockSnapshot.create(dimension, this, pos, flags));
        int oldMeta = metadata(pos);
        changes++;
        blocks.put(pos.func_185334_h(), state);
        if (meta == 0) metadata.remove(pos); else metadata.put(pos.func_185334_h(), meta);
        // breakBlock, 1.7.10: the block is replaced, its tile entity not yet gone.
        if (old.func_177230_c() != state.func_177230_c()) old.func_177230_c().func_149749_a(this, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), old.func_177230_c(), oldMeta);
        old.func_177230_c().func_196243_a(old, this, pos, state, (flags & 64) != 0);
        Block block = state.func_177230_c();
        if (block.hasTileEntity(state) && (old.func_177230_c() != block || tiles.get(pos) == null)) {
            TileEntity tile = createTile(state, meta);
            if (tile != null) func_175690_a(pos, tile);
        }
        // notifyBlocksOfNeighborChange, 1.7.10: the blocks beside learn of the change.
        if ((flags & 1) != 0) for (net.minecraft.util.Direction d : net.minecraft.util.Direction.values()) {
            BlockPos next = pos.func_177972_a(d);
            func_180495_p(next).func_177230_c().func_149695_a(this, next.func_177958_n(), next.func_177956_o(), next.func_177952_p(), block);
        }
        return true;
    }
    /** The tile entity a block makes: a 1.7.10 block's from its metadata. */
    protected TileEntity createTile(BlockState state, int meta) {
        Block block = state.func_177230_c();
        return block instanceof ITileEntityProvider ? ((ITileEntityProvider) block).func_149915_a(this, meta) : block.createTileEntity(state, this);
    }
    private int metadata(BlockPos pos) { return metadata.getOrDefault(pos, 0); }

    /** The players among this world's entities; a client world shows its server world's. */
    public List<net.minecraft.entity.player.EntityPlayer> players() {
        List<net.minecraft.entity.player.EntityPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof PlayerEntity) players.add((PlayerEntity) e);
        return players;
    }
    /** getHeightValue, 1.7.10: one above the highest block that is not air. */
    public int func_72976_f(int x, int z) {
        for (int y = func_217301_I() - 1; y >= 0; y--) if (!func_175623_d(new BlockPos(x, y, z))) return y + 1;
        return 0;
    }
    /** spawnParticle, 1.7.10: a client world counts it with the client's particles; nothing is drawn. */
    public void func_72869_a(String name, double x, double y, double z, double vx, double vy, double vz) {
        if (field_72995_K) net.minecraft.client.Minecraft.func_71410_x().field_71452_i.spawned++;
    }
    /** getBlockMetadata, 1.7.10 */
    public int func_72805_g(int x, int y, int z) { return metadata(new BlockPos(x, y, z)); }
    /** setBlockMetadataWithNotify, 1.7.10: flag 2 sends the change to the clients. */
    public boolean func_72921_c(int x, int y, int z, int meta, int flags) {
        BlockPos pos = new BlockPos(x, y, z);
        meta &= 15;
        if (!func_175667_e(pos) || metadata(pos) == meta) return false;
        if (meta == 0) metadata.remove(pos); else metadata.put(pos, meta);
        changes++;
        if ((flags & 2) != 0) func_147471_g(x, y, z);
        return true;
    }
    /** setBlock, 1.7.10: the block's default state with this metadata; flag 2 sends the change to the clients. */
    public boolean func_147465_d(int x, int y, int z, Block block, int meta, int flags) {
        if (!set(new BlockPos(x, y, z), block.func_176223_P(), meta & 15, flags)) return false;
        if ((flags & 2) != 0) func_147471_g(x, y, z);
        return true;
    }
    /** Forge 1.7.10: set while block snapshots are put back, so blocks do not react to it. */
    public boolean restoringBlockSnapshots;
    /** Forge 1.7.10: whether the side of the block is solid; here, whether it is a solid full block. */
    public boolean isSideSolid(int x, int y, int z, net.minecraftforge.common.util.ForgeDirection side) { return func_147439_a(x, y, z).func_149721_r(); }
    /** checkNoEntityCollision, 1.7.10: no entity stands in the box. */
    public boolean func_72855_b(AxisAlignedBB box) {
        for (Entity e : entities) if (e.func_174813_aQ().func_72326_a(box)) return false;
        return true;
    }
    /** destroyBlock, 1.7.10: removes the block, first dropping what it drops when asked. */
    public boolean func_147480_a(int x, int y, int z, boolean drop) {
        Block block = func_147439_a(x, y, z);
        if (func_147437_c(x, y, z)) return false;
        if (drop) block.func_149697_b(this, x, y, z, func_72805_g(x, y, z), 0);
        return func_147468_f(x, y, z);
    }
    /** isAirBlock, 1.7.10 */
    public boolean func_147437_c(int x, int y, int z) { return func_175623_d(new BlockPos(x, y, z)); }
    /** setBlockToAir, 1.7.10 */
    public boolean func_147468_f(int x, int y, int z) { return func_147449_b(x, y, z, Blocks.field_150350_a); }
    /** createExplosion, 1.7.10, as a plain stand-in: every breakable block within half the strength of the centre is removed, without drops. */
    public Explosion func_72876_a(Entity source, double x, double y, double z, float strength, boolean smoke) {
        Explosion explosion = new Explosion(new net.minecraft.util.math.vector.Vector3d(x, y, z));
        int r = (int) Math.ceil(strength / 2);
        for (int a = -r; a <= r; a++) for (int b = -r; b <= r; b++) for (int c = -r; c <= r; c++) {
            BlockPos pos = new BlockPos(Math.floor(x) + a, Math.floor(y) + b, Math.floor(z) + c);
            if ((a * a + b * b + c * c) * 4 > strength * strength || func_175623_d(pos) || func_180495_p(pos).func_177230_c() == Blocks.field_150357_h) continue;
            explosion.func_180343_e().add(pos);
        }
        for (BlockPos pos : explosion.func_180343_e()) func_147468_f(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
        return explosion;
    }
    /** setBlock, 1.7.10, at metadata 0 */
    public boolean func_147449_b(int x, int y, int z, Block block) { return func_147465_d(x, y, z, block, 0, 3); }
    /** markBlockForUpdate, 1.7.10: the server sends the clients the tile entity's description packet; a client has nothing to do. */
    public void func_147471_g(int x, int y, int z) {}
    /** blockExists, 1.7.10 */
    public boolean func_72899_e(int x, int y, int z) { return func_175667_e(new BlockPos(x, y, z)); }
    /** removeBlock */
    public boolean func_217377_a(BlockPos pos, boolean moving) { return func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3 | (moving ? 64 : 0)); }
    /** destroyBlock: the block's item drops when asked. */
    public boolean func_175655_b(BlockPos pos, boolean drop) {
        BlockState old = func_180495_p(pos);
        if (old.isAir()) return false;
        boolean removed = func_180501_a(pos, Blocks.field_150350_a.func_176223_P(), 3);
        ItemStack item = new ItemStack(old.func_177230_c());
        if (removed && drop && !field_72995_K && !item.func_190926_b()) func_217376_c(new ItemEntity(this, pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5, item));
        return removed;
    }
    /** notifyBlockUpdate: clients read the world directly, so nothing is sent. */
    public void func_184138_a(BlockPos pos, BlockState old, BlockState next, int flags) {}
    /** isBlockModifiable */
    public boolean func_175660_a(PlayerEntity player, BlockPos pos) { return border.func_177746_a(pos); }
    /** canSeeSky: nothing but air above. */
    public boolean func_226660_f_(BlockPos pos) {
        for (int y = pos.func_177956_o() + 1; y < func_217301_I(); y++) if (!func_175623_d(new BlockPos(pos.func_177958_n(), y, pos.func_177952_p()))) return false;
        return true;
    }
    /** getHeight: the first air above the highest block. */
    public int func_201676_a(Heightmap.Type type, int x, int z) {
        for (int y = func_217301_I() - 1; y >= 0; y--) if (!func_175623_d(new BlockPos(x, y, z))) return y + 1;
        return 0;
    }
    /** hasNoCollisions: no solid block inside the box. */
    public boolean func_226665_a__(Entity entity, AxisAlignedBB box) {
        for (int x = (int) Math.floor(box.field_72340_a); x < Math.ceil(box.field_72336_d); x++)
            for (int y = (int) Math.floor(box.field_72338_b); y < Math.ceil(box.field_72337_e); y++)
                for (int z = (int) Math.floor(box.field_72339_c); z < Math.ceil(box.field_72334_f); z++)
                    if (func_180495_p(new BlockPos(x, y, z)).func_185904_a().func_76220_a()) return false;
        return true;
    }

    @Override public TileEntity func_175625_s(BlockPos pos) { return tiles.get(pos); }
    public void func_175690_a(BlockPos pos, TileEntity tile) {
        TileEntity old = tiles.put(pos.func_185334_h(), tile);
        if (old != null && old != tile) old.func_145843_s();
        tile.func_226984_a_(this, pos.func_185334_h());
        tile.func_145829_t();
    }
    public void func_175713_t(BlockPos pos) {
        TileEntity old = tiles.remove(pos);
        if (old != null) old.func_145843_s();
    }
    public Map<BlockPos, BlockState> blocks() { return blocks; }
    public Map<BlockPos, Integer> metadata() { return metadata; }
    public Map<BlockPos, TileEntity> tiles() { return tiles; }
    public List<TileEntity> loadedTiles() { return new ArrayList<>(tiles.values()); }

    /** spawnEntityInWorld, 1.7.10 */
    public boolean func_72838_d(Entity entity) { return func_217376_c(entity); }
    /** addEntity */
    public boolean func_217376_c(Entity entity) { entity.field_70170_p = this; entity.field_71093_bK = field_73011_w.field_76574_g; entities.add(entity); return true; }
    /** getEntitiesWithinAABB */
    public <T extends Entity> List<T> func_217357_a(Class<? extends T> type, AxisAlignedBB box) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && e.func_70089_S() && e.func_174813_aQ().func_72326_a(box)) found.add(type.cast(e));
        return found;
    }

    /** Ticks the tile entities (1.7.10 ones through updateEntity) and drops removed entities. */
    public void tick() {
        gameTime++;
        for (TileEntity tile : loadedTiles()) {
            if (tile.func_145837_r() || tiles.get(tile.func_174877_v()) != tile) continue;
            if (tile instanceof ITickableTileEntity) ((ITickableTileEntity) tile).func_73660_a();
            else if (tile.legacy() && tile.canUpdate()) tile.func_145845_h();
        }
        for (Entity e : new ArrayList<>(entities)) if (!(e instanceof PlayerEntity) && e.func_70089_S()) e.func_70071_h_();
        entities.removeIf(e -> !e.func_70089_S() && !(e instanceof PlayerEntity));
    }
}
