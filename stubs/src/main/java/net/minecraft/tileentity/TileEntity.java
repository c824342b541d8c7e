// Stand-in for Minecraft's TileEntity: block data saved with its position and type (1.16) or its registered id (1.7.10).
package net.minecraft.tileentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.BlockState;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S35PacketUpdateTileEntity;
import net.minecraft.network.play.server.SUpdateTileEntityPacket;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public abstract class TileEntity {
    /** The 1.7.10 tile entities' ids, both ways. */
    private static final Map<String, Class<? extends TileEntity>> classes = new java.util.TreeMap<>();
    private static final Map<Class<? extends TileEntity>, String> ids = new HashMap<>();
    protected World field_145850_b;
    protected BlockPos field_174879_c = BlockPos.field_177992_a;
    /** xCoord, yCoord, zCoord: the 1.7.10 position, kept with the 1.16 one. */
    public int field_145851_c, field_145848_d, field_145849_e;
    protected boolean field_145846_f;
    private final TileEntityType<?> type;

    public TileEntity(TileEntityType<?> type) { this.type = type; }
    /** 1.7.10: a tile entity without a type, saved under the id it was registered with. */
    public TileEntity() { this(null); }

    /** addMapping, 1.7.10 */
    public static void func_145826_a(Class<? extends TileEntity> type, String id) { classes.put(id, type); ids.put(type, id); }
    /** The 1.7.10 tile entity ids registered, for the launcher's start report. */
    public static java.util.Set<String> legacyIds() { return classes.keySet(); }
    /** createAndLoadEntity, 1.7.10: null for an id nobody registered. */
    public static TileEntity func_145827_c(NBTTagCompound nbt) {
        Class<? extends TileEntity> type = classes.get(nbt.func_74779_i("id"));
        if (type == null) return null;
        try {
            TileEntity tile = type.getDeclaredConstructor().newInstance();
            tile.func_145839_a(nbt);
            return tile;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make the tile entity " + type.getName(), e);
        }
    }

    /** Made by the 1.7.10 constructor: saved, loaded and ticked through its 1.7.10 methods. */
    public boolean legacy() { return type == null; }
    public World func_145831_w() { return field_145850_b; }
    public BlockPos func_174877_v() { return field_174879_c; }
    private void at(BlockPos pos) { field_174879_c = pos; field_145851_c = pos.func_177958_n(); field_145848_d = pos.func_177956_o(); field_145849_e = pos.func_177952_p(); }
    /** setWorldAndPos */
    public void func_226984_a_(World world, BlockPos pos) { field_145850_b = world; at(pos); }
    public BlockState func_195044_w() { return field_145850_b.func_180495_p(field_174879_c); }
    public boolean func_145837_r() { return field_145846_f; }
    /** remove */
    public void func_145843_s() { field_145846_f = true; }
    /** validate: the tile is in its world again. */
    public void func_145829_t() { field_145846_f = false; }
    /** Forge 1.7.10: whether updateEntity runs each tick. */
    public boolean canUpdate() { return true; }
    /** markDirty: the world is saved whole, so there is nothing to flag. */
    public void func_70296_d() {}
    /** updateEntity, 1.7.10: each world tick. */
    public void func_145845_h() {}

    /** read: a 1.7.10 tile entity reads through its own readFromNBT. */
    public void func_230337_a_(BlockState state, CompoundNBT nbt) {
        if (legacy()) func_145839_a(NBTTagCompound.of(nbt));
        else at(new BlockPos(nbt.func_74762_e("x"), nbt.func_74762_e("y"), nbt.func_74762_e("z")));
    }
    /** write: a 1.7.10 tile entity writes through its own writeToNBT. */
    public CompoundNBT func_189515_b(CompoundNBT nbt) {
        if (legacy()) { func_145841_b(NBTTagCompound.of(nbt)); return nbt; }
        nbt.func_74778_a("id", String.valueOf(type.getRegistryName()));
        nbt.func_74768_a("x", field_174879_c.func_177958_n());
        nbt.func_74768_a("y", field_174879_c.func_177956_o());
        nbt.func_74768_a("z", field_174879_c.func_177952_p());
        return nbt;
    }
    /** readFromNBT, 1.7.10 */
    public void func_145839_a(NBTTagCompound nbt) { at(new BlockPos(nbt.func_74762_e("x"), nbt.func_74762_e("y"), nbt.func_74762_e("z"))); }
    /** writeToNBT, 1.7.10: the registered id and the position. */
    public void func_145841_b(NBTTagCompound nbt) {
        String id = ids.get(getClass());
        if (id == null) throw new IllegalStateException(getClass() + " is missing a mapping! This is a bug!");
        nbt.func_74778_a("id", id);
        nbt.func_74768_a("x", field_145851_c);
        nbt.func_74768_a("y", field_145848_d);
        nbt.func_74768_a("z", field_145849_e);
    }
    /** getUpdateTag */
    public CompoundNBT func_189517_E_() { return func_189515_b(new CompoundNBT()); }
    /** getUpdatePacket */
    public SUpdateTileEntityPacket func_189518_D_() { return null; }
    public void onDataPacket(NetworkManager net, SUpdateTileEntityPacket packet) {}
    /** getDescriptionPacket, 1.7.10: what the clients' copy is sent when the block is marked for update. */
    public Packet func_145844_m() { return null; }
    /** Forge 1.7.10: the client's copy receives the description packet. */
    public void onDataPacket(NetworkManager net, S35PacketUpdateTileEntity packet) {}
    public AxisAlignedBB getRenderBoundingBox() { return new AxisAlignedBB(field_174879_c); }
    /** getBlockMetadata, 1.7.10 */
    public int func_145832_p() { return field_145850_b.func_72805_g(field_145851_c, field_145848_d, field_145849_e); }
    /** getBlockType, 1.7.10 */
    public net.minecraft.block.Block func_145838_q() { return field_145850_b.func_147439_a(field_145851_c, field_145848_d, field_145849_e); }
    /** getMaxRenderDistanceSquared, 1.7.10 */
    public double func_145833_n() { return 4096.0D; }
}
