// Stand-in for Minecraft's client: a headless client with one session per logged-in player; the acting player's session is current.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import cpw.mods.fml.common.FMLCommonHandler;
import host.Console;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.inventory.GuiChest;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.IInventory;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.ScreenManager;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.multiplayer.PlayerController;
import net.minecraft.client.particle.ParticleManager;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.client.resources.IResource;
import net.minecraft.client.resources.IResourceManagerReloadListener;
import net.minecraft.util.ResourceLocation;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public EntityClientPlayerMP field_71439_g;
    public ClientWorld field_71441_e;
    public net.minecraft.client.gui.GuiScreen field_71462_r;
    /** inGameHasFocus: the headless client always has it. */
    public boolean field_71415_G = true;
    public final PlayerController field_71442_b = new PlayerController();
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GameSettings field_71474_y = new GameSettings();
    /** mcDataDir: the game folder (the launcher sets it). */
    public java.io.File field_71412_D = new java.io.File(".");
    public final ParticleManager field_71452_i = new ParticleManager();
    /** renderGlobal */
    public final net.minecraft.client.renderer.RenderGlobal field_71438_f = new net.minecraft.client.renderer.RenderGlobal();
    /** displayWidth, displayHeight: the headless display, at GUI scale 1. */
    public int field_71443_c = 427, field_71440_d = 240;
    private final TextureManager textures = new TextureManager();
    private final MainWindow window = new MainWindow();
    private final Map<ServerPlayerEntity, Session> sessions = new LinkedHashMap<>();
    private Session active;

    /** One player's side of the client. */
    private static final class Session {
        final ServerPlayerEntity server;
        final EntityClientPlayerMP player;
        final NetHandlerPlayClient connection = new NetHandlerPlayClient();
        ClientWorld world;
        net.minecraft.client.gui.GuiScreen screen;
        final Queue<Runnable> inbox = new ArrayDeque<>();

        Session(ServerPlayerEntity server) {
            this.server = server;
            world = new ClientWorld(server.func_71121_q());
            player = new EntityClientPlayerMP(world, server.func_146103_bH(), server);
        }
    }

    public static Minecraft func_71410_x() { return INSTANCE; }
    public TextureManager func_110434_K() { return textures; }
    /** getResourceManager: assets/<namespace>/<path> on the class path; a listener is told at once, as at the first load. */
    public IReloadableResourceManager func_110442_L() {
        return new IReloadableResourceManager() {
            @Override public IResource func_110536_a(ResourceLocation location) throws java.io.FileNotFoundException {
                // Only the class path is searched; Minecraft's resource manager also reads from
                // the enabled resource packs.
                java.io.InputStream in = Minecraft.class.getClassLoader().getResourceAsStream("assets/" + location.func_110624_b() + "/" + location.func_110623_a());
                if (in == null) throw new java.io.FileNotFoundException(location.toString());
                return () -> in;
            }
            @Override public void func_110542_a(IResourceManagerReloadListener listener) { listener.func_110549_a(this); }
        };
    }
    /** getNetHandler: the current session's connection. */
    public NetHandlerPlayClient func_147114_u() { return active == null ? null : active.connection; }
    public MainWindow func_228018_at_() { return window; }

    /** The server player behind the current session. */
    public ServerPlayerEntity serverPlayer() { return active == null ? null : active.server; }

    public void connect(ServerPlayerEntity player) { sessions.put(player, new Session(player)); }
    public void disconnect(ServerPlayerEntity player) {
        Session s = sessions.remove(player);
        if (s == active) { active = null; load(null); }
    }
    /** Makes a player's session the current one. */
    public void select(ServerPlayerEntity player) { active = sessions.get(player); load(active); }

    private void load(Session s) {
        // Minecraft keeps one player, world and screen in these fields; here they are swapped to
        // whichever session is active, and are null while none is.
        field_71439_g = s == null ? null : s.player;
        field_71441_e = s == null ? null : s.world;
        field_71462_r = s == null ? null : s.screen;
    }
    private void store() { if (active != null) active.screen = field_71462_r; }

    /** Runs client work in one player's session, then returns to the current one. */
    private int clientWork;
    /** Whether the client's work (a scheduled task or a client tick) is running now. */
    public boolean inClientWork() { return clientWork > 0; }

    private void runIn(Session s, Runnable work) {
        clientWork++;
        store();
        Session previous = active;
        active = s; load(s);
        try {
            if (s.world.func_234923_W_() != s.server.field_70170_p.func_234923_W_()) { s.world = new ClientWorld((ServerWorld) s.server.field_70170_p); load(s); }
            s.player.func_70107_b(s.server.func_226277_ct_(), s.server.func_226278_cu_(), s.server.func_226281_cx_());
            work.run();
            if (field_71452_i.spawned > 0) Console.player(s.server.func_146103_bH().getName(), "(particles) " + field_71452_i.spawned);
            field_71452_i.spawned = 0;
        } finally {
            clientWork--;
            store();
            active = previous; load(previous);
        }
    }

    /** func_152344_a (addScheduledTask): work for the current session's client thread. */
    public void func_152344_a(Runnable work) { if (active != null) active.inbox.add(work); }
    /** Work sent to a player's client, done by runTasks. */
    public void deliver(ServerPlayerEntity player, Runnable work) { Session s = sessions.get(player); if (s != null) s.inbox.add(work); }
    public boolean runTasks() {
        boolean ran = false;
        for (Session s : new ArrayList<>(sessions.values())) {
            Runnable work;
            while ((work = s.inbox.poll()) != null) { runIn(s, work); ran = true; }
        }
        return ran;
    }
    /** One client tick in each session. */
    public void tick() {
        for (Session s : new ArrayList<>(sessions.values())) runIn(s, () -> {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.TickEvent.ClientTickEvent(cpw.mods.fml.common.gameevent.TickEvent.Phase.START));
            if (field_71462_r != null) field_71462_r.func_73876_c();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
            FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.TickEvent.ClientTickEvent(cpw.mods.fml.common.gameevent.TickEvent.Phase.END));
        });
    }

    /** The server opened a menu: the client makes its copy and the screen for it. */
    public void openMenu(ServerPlayerEntity player, ContainerType<?> type, int windowId, ITextComponent title, PacketBuffer extraData) {
        byte[] data = extraData == null ? new byte[0] : new byte[extraData.readableBytes()];
        if (extraData != null) extraData.readBytes(data);
        deliver(player, () -> {
            Container menu = type.create(windowId, field_71439_g.field_71071_by, new PacketBuffer(io.netty.buffer.Unpooled.wrappedBuffer(data)));
            field_71439_g.field_71070_bA = menu;
            Screen screen = ScreenManager.create(type, menu, field_71439_g.field_71071_by, title);
            if (screen == null) Console.player(field_71439_g.func_146103_bH().getName(), "menu opened without a screen: " + title.getString());
            else func_147108_a(screen);
        });
    }
    /** The server opened a 1.7.10 chest container: the client shows its chest screen. */
    public void displayChest(ServerPlayerEntity player, IInventory chest) {
        deliver(player, () -> func_147108_a(new GuiChest(((EntityPlayer) field_71439_g).field_71071_by, chest)));
    }
    /** The server closed the player's menu. */
    public void closeScreenFor(ServerPlayerEntity player) {
        deliver(player, () -> { field_71439_g.field_71070_bA = field_71439_g.field_71069_bz; if (field_71462_r != null) func_147108_a(null); });
    }

    /** launchIntegratedServer: this host runs its one world, so a save made for another is only announced. */
    public void func_71371_a(String folder, String name, Object settings) {
        Console.player(field_71439_g == null ? "client" : field_71439_g.func_146103_bH().getName(), "(launch world) " + folder + " \"" + name + "\"");
    }

    /** displayGuiScreen */
    public void func_147108_a(net.minecraft.client.gui.GuiScreen screen) {
        String name = field_71439_g == null ? "client" : field_71439_g.func_146103_bH().getName();
        net.minecraft.client.gui.GuiScreen old = field_71462_r;
        if (old != null) old.func_146281_b();
        // A null screen just leaves none open and focus is untouched; Minecraft's displayGuiScreen
        // shows the main menu instead when no world is loaded, and regrabs the mouse when a screen
        // closes.
        field_71462_r = screen;
        if (screen != null) {
            // The screen is sized from the stub window's fixed 427 by 240, not from a scaled real
            // window.
            screen.func_231158_b_(this, window.func_198107_o(), window.func_198087_p());
            Console.player(name, "screen opened: " + screen.getClass().getSimpleName() + " \"" + screen.func_231171_q_().getString() + "\"");
        } else if (old != null) Console.player(name, "screen closed: " + old.getClass().getSimpleName());
        store();
    }
}
