// Stand-in for Minecraft's MinecraftServer: the integrated server of the launcher, with one world folder, for both generations.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.context.CommandContextBuilder;

import cpw.mods.fml.common.FMLCommonHandler;
import net.minecraft.command.CommandHandler;
import net.minecraft.command.CommandSource;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.play.client.C01PacketChatMessage;
import net.minecraft.server.management.ServerConfigurationManager;
import net.minecraft.command.Commands;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.RegistryKey;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraft.world.storage.FolderName;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.entity.living.LivingEvent;

public class MinecraftServer implements Executor {
    private final File worldFolder;
    private final Map<RegistryKey<World>, ServerWorld> worlds = new LinkedHashMap<>();
    private static MinecraftServer instance;
    private final ServerConfigurationManager playerList = new ServerConfigurationManager(this);
    private final Commands commands = new Commands();
    private final CommandHandler legacyCommands = new CommandHandler();
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread thread = Thread.currentThread();
    private int tickCounter;

    public MinecraftServer(File worldFolder) throws IOException {
        this.worldFolder = worldFolder;
        worlds.put(World.field_234918_g_, new ServerWorld(this, World.field_234918_g_, worldFolder));
        worlds.put(World.field_234919_h_, new ServerWorld(this, World.field_234919_h_, new File(worldFolder, "DIM-1")));
        worlds.put(World.field_234920_i_, new ServerWorld(this, World.field_234920_i_, new File(worldFolder, "DIM1")));
        // As in the game, the server is known before any chunk (and the tile entities in it) loads.
        instance = this;
        for (ServerWorld world : worlds.values()) world.load();
    }

    /** getServer */
    public static MinecraftServer func_71276_C() { return instance; }
    /** worldServerForDimension: 0 the overworld, -1 the nether, 1 the end. */
    public ServerWorld func_71218_a(int dimension) { return worlds.get(dimension == -1 ? World.field_234919_h_ : dimension == 1 ? World.field_234920_i_ : World.field_234918_g_); }
    /** getConfigurationManager */
    public ServerConfigurationManager func_71203_ab() { return playerList; }
    /** getAllUsernames */
    public String[] func_71213_z() { return playerList.func_181057_v().stream().map(p -> p.func_146103_bH().getName()).toArray(String[]::new); }
    /** getCommandManager: the 1.7.10 commands. */
    public CommandHandler func_71187_D() { return legacyCommands; }
    /** getSystemTimeMillis */
    public static long func_130071_aq() { return System.currentTimeMillis(); }

    public File worldFolder() { return worldFolder; }
    /** getActiveAnvilConverter, 1.7.10: the saves folder is the world folder's parent. */
    public net.minecraft.world.storage.SaveFormatOld func_71254_M() { return new net.minecraft.world.storage.SaveFormatOld(worldFolder.getAbsoluteFile().getParentFile()); }
    /** getFolderName, 1.7.10 */
    public String func_71270_I() { return worldFolder.getName(); }
    /** isServerRunning, 1.7.10 */
    public boolean func_71278_l() { return instance == this; }
    /** isOnExecutionThread */
    public boolean func_213162_bc() { return Thread.currentThread() == thread; }
    /** isServerInOnlineMode */
    public boolean func_71266_T() { return true; }
    public ServerWorld func_241755_D_() { return worlds.get(World.field_234918_g_); }
    public ServerWorld func_71218_a(RegistryKey<World> key) { return worlds.get(key); }
    /** getWorldPath */
    public Path func_240776_a_(FolderName folder) { return worldFolder.toPath().resolve(folder.func_237255_a_()).normalize(); }
    public PlayerList func_184103_al() { return playerList; }
    public Commands func_195571_aL() { return commands; }
    public int func_71259_af() { return tickCounter; }

    /** getPermissionLevel */
    public int func_211833_a(GameProfile profile) { return opLevels.getOrDefault(profile.getId(), 0); }
    public void setOpLevel(UUID id, int level) { opLevels.put(id, level); }
    /** The command source of a player. */
    public CommandSource source(ServerPlayerEntity player) { return new CommandSource(this, player, func_211833_a(player.func_146103_bH()), player.func_146103_bH().getName()); }

    /** A line typed by a player: it reaches the server through the player's connection. */
    public void chat(ServerPlayerEntity player, String line) { ((EntityPlayerMP) player).field_71135_a.processChatMessage(new C01PacketChatMessage(line)); }

    /**
     * A typed line at the server: a command when it starts with a slash, else chat, which Forge's chat
     * event may stop. A command goes to the 1.16 dispatcher, unless a 1.7.10 command of that name
     * exists and the 1.16 tree has no such command or cannot get past its name.
     */
    public void handleLine(EntityPlayerMP player, String line) {
        if (line.startsWith("/")) {
            String name = line.substring(1).split(" ", 2)[0];
            ParseResults<CommandSource> parse = commands.func_197054_a().parse(line.substring(1), source(player));
            int nodes = 0;
            boolean parsed = false;
            for (CommandContextBuilder<CommandSource> c = parse.getContext(); c != null; c = c.getChild()) { nodes += c.getNodes().size(); parsed = c.getCommand() != null; }
            parsed &= !parse.getReader().canRead();
            if (legacyCommands.func_71555_a().containsKey(name) && (commands.func_197054_a().getRoot().getChild(name) == null || !parsed && nodes == 1)) legacyCommands.func_71556_a(player, line);
            else commands.func_197059_a(source(player), line.substring(1));
            return;
        }
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, line))) return;
        playerList.func_232641_a_(new StringTextComponent("<" + player.func_146103_bH().getName() + "> " + line), ChatType.CHAT, player.func_110124_au());
    }

    /** Work for the server thread, such as a message from the client; run by runTasks. */
    @Override public void execute(Runnable task) { tasks.add(task); }
    public boolean runTasks() {
        boolean ran = false;
        Runnable task;
        while ((task = tasks.poll()) != null) { task.run(); ran = true; }
        return ran;
    }

    /** One server tick: worlds, then each player, between the START and END tick events. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.TickEvent.ServerTickEvent(cpw.mods.fml.common.gameevent.TickEvent.Phase.START));
        for (ServerWorld world : worlds.values()) world.tick();
        for (ServerPlayerEntity player : new ArrayList<>(playerList.func_181057_v())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            player.func_70071_h_();
            if (!MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(player))) player.playerTick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        tickCounter++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.TickEvent.ServerTickEvent(cpw.mods.fml.common.gameevent.TickEvent.Phase.END));
    }

    /** Saves the worlds, their saved data and the players. */
    public void save() {
        for (ServerPlayerEntity player : playerList.func_181057_v()) playerList.save(player);
        for (ServerWorld world : worlds.values()) world.save();
    }
}
