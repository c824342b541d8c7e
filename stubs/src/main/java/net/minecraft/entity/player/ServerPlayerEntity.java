// Stand-in for Minecraft 1.16's ServerPlayerEntity: a logged-in player on the integrated server.
package net.minecraft.entity.player;

import java.util.OptionalInt;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import host.Console;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.item.ItemEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.network.PacketBuffer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayerEntity extends PlayerEntity {
    public final MinecraftServer field_71133_b;
    private int windowCounter;

    public ServerPlayerEntity(MinecraftServer server, ServerWorld world, GameProfile profile) {
        super(world, profile);
        field_71133_b = server;
    }

    @Override public MinecraftServer func_184102_h() { return field_71133_b; }
    public ServerWorld func_71121_q() { return (ServerWorld) field_70170_p; }

    @Override public void func_145747_a(ITextComponent text, UUID sender) { func_241151_a_(text, ChatType.SYSTEM, sender); }
    /** sendMessage with a chat type: the action bar for GAME_INFO, else chat. */
    public void func_241151_a_(ITextComponent text, ChatType type, UUID sender) {
        // The text goes to the host console under the player's name, not to the client as a chat
        // packet as in the game.
        Console.player(func_146103_bH().getName(), (type == ChatType.GAME_INFO ? "(action bar) " : "") + text.getString());
    }
    @Override public void func_146105_b(ITextComponent text, boolean actionBar) { func_241151_a_(text, actionBar ? ChatType.GAME_INFO : ChatType.SYSTEM, net.minecraft.util.Util.field_240973_b_); }

    /** teleport: moves the player, into another world when it differs. */
    public void func_200619_a(ServerWorld world, double x, double y, double z, float yaw, float pitch) {
        ServerWorld from = func_71121_q();
        field_70177_z = yaw; field_70125_A = pitch;
        if (world != from) {
            from.removePlayer(this);
            field_70170_p = world; field_71093_bK = world.field_73011_w.field_76574_g;
            func_70107_b(x, y, z);
            world.addPlayer(this);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.func_234923_W_(), world.func_234923_W_()));
            cpw.mods.fml.common.FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.PlayerEvent.PlayerChangedDimensionEvent((net.minecraft.entity.player.EntityPlayer) (Object) this, from.field_73011_w.field_76574_g, world.field_73011_w.field_76574_g));
        } else func_70107_b(x, y, z);
    }

    /** Walking: the block underfoot acts on the player, then the player moves by its motion, slowed by ground friction. */
    public void playerTick() {
        BlockPos below = new BlockPos(func_226277_ct_(), func_226278_cu_() - 0.2, func_226281_cx_());
        if (!func_225608_bj_()) field_70170_p.func_180495_p(below).func_177230_c().func_176199_a(field_70170_p, below, this);
        for (ItemEntity item : field_70170_p.func_217357_a(ItemEntity.class, func_174813_aQ().grow(1, 0.5, 1))) {
            if (item.field_145804_b > 0) continue;
            ItemStack stack = item.func_92059_d();
            int before = stack.func_190916_E();
            ItemStack taken = stack.func_77946_l();
            String name = stack.func_77973_b().getRegistryName().toString();
            if (field_71071_by.func_70441_a(stack)) item.func_70106_y();
            int picked = before - stack.func_190916_E();
            if (picked <= 0) continue;
            Console.player(func_146103_bH().getName(), "(picked up) " + picked + " " + name);
            taken.func_190920_e(picked);
            cpw.mods.fml.common.FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.PlayerEvent.ItemPickupEvent(
                this, new net.minecraft.entity.item.EntityItem(field_70170_p, item.func_226277_ct_(), item.func_226278_cu_(), item.func_226281_cx_(), taken)));
        }
        Vector3d motion = func_213322_ci();
        if (motion.field_72450_a == 0 && motion.field_72449_c == 0) return;
        // The player moves only when the whole shifted box is free, with no partial step or
        // sliding along a wall as in the game.
        if (field_70170_p.func_226665_a__(this, func_174813_aQ().func_72317_d(motion.field_72450_a, 0, motion.field_72449_c))) func_70107_b(func_226277_ct_() + motion.field_72450_a, func_226278_cu_(), func_226281_cx_() + motion.field_72449_c);
        // 0.546 is the game's default ground slipperiness 0.6 times 0.91, used here for every
        // block, ice included; both axes must fall below 0.003 before motion stops, where the game
        // zeroes each axis on its own, and vertical motion is dropped.
        double x = motion.field_72450_a * 0.546, z = motion.field_72449_c * 0.546;
        func_213317_d(Math.abs(x) < 0.003 && Math.abs(z) < 0.003 ? Vector3d.field_186680_a : new Vector3d(x, 0, z));
    }

    @Override public OptionalInt func_213829_a(INamedContainerProvider provider) { return openMenu(provider, null); }

    /** Opens a menu and tells the client, with Forge's extra data when given. */
    public OptionalInt openMenu(INamedContainerProvider provider, java.util.function.Consumer<PacketBuffer> extraData) {
        if (field_71070_bA != field_71069_bz) func_71053_j();
        windowCounter = windowCounter % 100 + 1;
        Container menu = provider.func_213839_a_(windowCounter, field_71071_by, this);
        if (menu == null) return OptionalInt.empty();
        field_71070_bA = menu;
        PacketBuffer data = null;
        if (extraData != null) { data = new PacketBuffer(io.netty.buffer.Unpooled.buffer()); extraData.accept(data); }
        Minecraft.func_71410_x().openMenu(this, menu.func_216957_a(), windowCounter, provider.func_145748_c_(), data);
        return OptionalInt.of(windowCounter);
    }

    /** closeScreen: closes the menu here and the screen on the client. */
    @Override public void func_71053_j() {
        field_71070_bA.func_75134_a(this);
        super.func_71053_j();
        Minecraft.func_71410_x().closeScreenFor(this);
    }
}
