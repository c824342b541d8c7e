// Stand-in for Minecraft's Entity: a position, motion and identity in a world.
package net.minecraft.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Direction;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

public abstract class Entity {
    public World field_70170_p;
    /** dimension, 1.7.10: the id of the world's dimension, kept with field_70170_p */
    public int field_71093_bK;
    public int field_70173_aa;
    public float field_70177_z;
    public float field_70125_A;
    public float field_70143_R;
    protected final Random field_70146_Z = new Random();
    protected UUID field_96093_i = UUID.randomUUID();
    /** posX, posY, posZ: the position, read directly by 1.7.10 code */
    public double field_70165_t, field_70163_u, field_70161_v;
    /** motionX, motionY, motionZ, read and pushed directly by 1.7.10 code */
    public double field_70159_w, field_70181_x, field_70179_y;
    /** isDead, 1.7.10's name for removed */
    public boolean field_70128_L;
    private CompoundNBT persistentData;

    public Entity(World world) { field_70170_p = world; if (world != null) field_71093_bK = world.field_73011_w.field_76574_g; }

    public UUID func_110124_au() { return field_96093_i; }
    public ITextComponent func_145748_c_() { return new StringTextComponent(getClass().getSimpleName()); }
    /** sendMessage: only players show messages. */
    public void func_145747_a(ITextComponent text, UUID sender) {}

    public double func_226277_ct_() { return field_70165_t; }
    public double func_226278_cu_() { return field_70163_u; }
    public double func_226281_cx_() { return field_70161_v; }
    /** getPosition */
    public BlockPos func_233580_cy_() { return new BlockPos(field_70165_t, field_70163_u, field_70161_v); }
    /** setPosition */
    public void func_70107_b(double x, double y, double z) { field_70165_t = x; field_70163_u = y; field_70161_v = z; }
    /** getDistanceSq */
    public double func_70092_e(double x, double y, double z) { double dx = field_70165_t - x, dy = field_70163_u - y, dz = field_70161_v - z; return dx * dx + dy * dy + dz * dz; }
    public float func_213302_cg() { return 1.8F; }
    public float func_213311_cf() { return 0.6F; }
    /** getBoundingBox */
    public AxisAlignedBB func_174813_aQ() { double w = func_213311_cf() / 2; return new AxisAlignedBB(field_70165_t - w, field_70163_u, field_70161_v - w, field_70165_t + w, field_70163_u + func_213302_cg(), field_70161_v + w); }
    public Vector3d func_213322_ci() { return new Vector3d(field_70159_w, field_70181_x, field_70179_y); }
    public void func_213317_d(Vector3d motion) { field_70159_w = motion.field_72450_a; field_70181_x = motion.field_72448_b; field_70179_y = motion.field_72449_c; }
    /** getHorizontalFacing */
    public Direction func_174811_aO() {
        int i = Math.floorMod((int) Math.floor(field_70177_z / 90.0D + 0.5D), 4);
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[i];
    }

    public boolean func_70089_S() { return !field_70128_L; }
    /** remove */
    public void func_70106_y() { field_70128_L = true; }
    public void func_184210_p() {}
    /** isSneaking */
    public boolean func_225608_bj_() { return false; }
    public MinecraftServer func_184102_h() { return field_70170_p == null ? null : field_70170_p.func_73046_m(); }
    /** playSound: nothing is heard. */
    public void func_184185_a(SoundEvent sound, float volume, float pitch) {}
    /** Forge's persistent data, kept with the entity's save. */
    public CompoundNBT getPersistentData() { if (persistentData == null) persistentData = new CompoundNBT(); return persistentData; }
    /** Forge 1.7.10's name for the same persistent data. */
    public NBTTagCompound getEntityData() { return NBTTagCompound.of(getPersistentData()); }

    /** writeToNBT: the id, position and persistent data; players add theirs. */
    public void func_70109_d(NBTTagCompound nbt) {
        nbt.func_74772_a("UUIDMost", field_96093_i.getMostSignificantBits());
        nbt.func_74772_a("UUIDLeast", field_96093_i.getLeastSignificantBits());
        nbt.func_74780_a("X", field_70165_t);
        nbt.func_74780_a("Y", field_70163_u);
        nbt.func_74780_a("Z", field_70161_v);
        nbt.func_218657_a("ForgeData", getPersistentData().func_74737_b());
    }
    /** read (readFromNBT in 1.7.10): what func_70109_d wrote. */
    public void func_70020_e(CompoundNBT nbt) {
        func_70107_b(nbt.func_74769_h("X"), nbt.func_74769_h("Y"), nbt.func_74769_h("Z"));
        persistentData = nbt.func_74775_l("ForgeData").func_74737_b();
    }
    /** tick */
    public void func_70071_h_() { field_70173_aa++; }
}
