// Stand-in for Minecraft 1.7.10's EntityPlayer: the 1.7.10 side of every player (the 1.16 PlayerEntity extends it), with its own inventory view, container and ender chest.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.network.NetworkRegistry;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.InventoryEnderChest;
import net.minecraft.item.ItemStack;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {
    /** inventory: the same slots as the 1.16 inventory, empty slots read as null. */
    public final InventoryPlayer field_71071_by = new InventoryPlayer(this);
    /** inventoryContainer */
    public final Container field_71069_bz = new Container() {
        @Override public boolean func_75145_c(EntityPlayer player) { return true; }
    };
    /** openContainer */
    public Container field_71070_bA = field_71069_bz;
    private final InventoryEnderChest ender = new InventoryEnderChest();

    public EntityPlayer(World world) { super(world); }

    public abstract GameProfile func_146103_bH();

    @Override public String func_70005_c_() { return func_146103_bH().getName(); }
    @Override public void func_145747_a(IChatComponent message) {}
    /** Only the server's players run commands. */
    @Override public boolean func_70003_b(int level, String command) { return false; }
    /** getEntityWorld: the world the player is in. */
    @Override public World func_130014_f_() { return field_70170_p; }
    /** addChatComponentMessage */
    public void func_146105_b(IChatComponent message) { func_145747_a(message); }

    /** canPlayerEdit, 1.7.10: whether the player may change the block from that side with the stack. */
    public boolean func_82247_a(int x, int y, int z, int side, net.minecraft.item.ItemStack stack) {
        return ((PlayerEntity) this).func_175151_a(new net.minecraft.util.math.BlockPos(x, y, z), net.minecraft.util.Direction.values()[side], stack);
    }
    /** getInventoryEnderChest */
    public InventoryEnderChest func_71005_bN() { return ender; }
    /** getHeldItem */
    public ItemStack func_70694_bm() { return field_71071_by.func_70448_g(); }
    /** isSneaking */
    public boolean func_70093_af() { return func_225608_bj_(); }

    /** FML's openGui: the mod's GUI handler makes the container here and the screen on the client. */
    public void openGui(Object mod, int id, World world, int x, int y, int z) { NetworkRegistry.INSTANCE.openGui(this, mod, id, world, x, y, z); }
}
