// Stand-in for Minecraft 1.7.10's EntityPlayerMP: the logged-in player on the server, one object with the 1.16 ServerPlayerEntity.
package net.minecraft.entity.player;

import com.mojang.authlib.GameProfile;

import host.Console;
import net.minecraft.client.Minecraft;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.IInventory;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.server.ServerWorld;

public class EntityPlayerMP extends ServerPlayerEntity {
    /** playerNetServerHandler */
    public final NetHandlerPlayServer field_71135_a = new NetHandlerPlayServer(this);
    /** The 1.7.10 view of the inventory and containers, as EntityPlayer holds them. */
    public final InventoryPlayer field_71071_by = ((EntityPlayer) this).field_71071_by;
    public final Container field_71069_bz = ((EntityPlayer) this).field_71069_bz;
    public Container field_71070_bA = field_71069_bz;
    private long lastActive = MinecraftServer.func_130071_aq();
    private int windowCounter;

    /** The player's statistics, read from the world's stats folder when the player joins. */
    private final net.minecraft.stats.StatisticsFile stats;

    public EntityPlayerMP(MinecraftServer server, ServerWorld world, GameProfile profile) {
        super(server, world, profile);
        stats = new net.minecraft.stats.StatisticsFile(new java.io.File(server.worldFolder(), "stats/" + profile.getId() + ".json"));
        stats.func_150882_a();
    }

    @Override public void func_145747_a(IChatComponent message) { Console.player(func_146103_bH().getName(), message.func_150260_c()); }
    /** canCommandSenderUseCommand: operators up to their level; other players only tell, help and me. */
    @Override public boolean func_70003_b(int level, String command) {
        if (command.equals("tell") || command.equals("help") || command.equals("me")) return true;
        int op = field_71133_b.func_211833_a(func_146103_bH());
        return op > 0 && op >= level;
    }

    /** func_147099_x: the player's statistics. */
    public net.minecraft.stats.StatisticsFile func_147099_x() { return stats; }
    /** triggerAchievement: one more. */
    @Override public void func_71029_a(net.minecraft.stats.StatBase stat) { func_71064_a(stat, 1); }
    /** addStat: adds the amount; a newly unlocked achievement is announced to the player. */
    public void func_71064_a(net.minecraft.stats.StatBase stat, int amount) {
        boolean unlocked = stat instanceof net.minecraft.stats.Achievement && stats.func_77443_a((net.minecraft.stats.Achievement) stat);
        stats.func_150873_a(stat, stats.func_77444_a(stat) + amount);
        if (stat instanceof net.minecraft.stats.Achievement && !unlocked) func_145747_a(new net.minecraft.util.ChatComponentTranslation("chat.type.achievement", func_70005_c_(), stat.func_150951_e()));
    }

    /** func_154331_x: when the player last acted. */
    public long func_154331_x() { return lastActive; }
    /** markPlayerActive */
    public void func_143004_u() { lastActive = MinecraftServer.func_130071_aq(); }

    /** displayGUIChest: opens a chest container over the inventory, and the chest screen on the client. */
    public void func_71007_a(IInventory inventory) {
        if (field_71070_bA != field_71069_bz) func_71053_j();
        open(new ContainerChest(field_71071_by, inventory));
        Minecraft.func_71410_x().displayChest(this, inventory);
    }

    /** Makes a 1.7.10 container the open one, in both views. */
    public void open(Container container) {
        windowCounter = windowCounter % 100 + 1;
        container.field_75152_c = windowCounter;
        field_71070_bA = container;
        ((EntityPlayer) this).field_71070_bA = container;
    }

    /** closeContainer: the 1.7.10 container closes; the 1.16 menu, if one is open, too. */
    public void func_71128_l() {
        field_71070_bA.func_75134_a(this);
        field_71070_bA = ((EntityPlayer) this).field_71070_bA = field_71069_bz;
    }

    /** closeScreen: closes the container here and the screen on the client. */
    @Override public void func_71053_j() {
        func_71128_l();
        super.func_71053_j();
    }

    /** sendContainerToPlayer: the client shows the same stacks, so there is nothing to send. */
    public void func_71120_a(Container container) {}
}
