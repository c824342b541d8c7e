// Stand-in for Minecraft's PlayerList: the logged-in players, their saved data and broadcasts.
package net.minecraft.server.management;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import cpw.mods.fml.common.FMLCommonHandler;
import host.Console;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayerEntity> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayerEntity> func_181057_v() { return players; }
    public ServerPlayerEntity func_152612_a(String name) {
        for (ServerPlayerEntity p : players) if (p.func_146103_bH().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    public ServerPlayerEntity func_177451_a(UUID id) {
        for (ServerPlayerEntity p : players) if (p.func_110124_au().equals(id)) return p;
        return null;
    }
    /** The server's operator check: a player on the operator list (here, one who joined as op). */
    public boolean func_152596_g(GameProfile profile) { return server.func_211833_a(profile) > 0; }
    /** broadcastMessage: to every player and the console. */
    public void func_232641_a_(ITextComponent text, ChatType type, UUID sender) {
        Console.info("[Server] " + text.getString());
        for (ServerPlayerEntity p : new ArrayList<>(players)) p.func_241151_a_(text, type, sender);
    }

    /** An offline-mode id: the same name always gets the same UUID. */
    public static UUID uuidFor(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    private File file(UUID id) { return new File(server.worldFolder(), "playerdata/" + id + ".dat"); }

    /** Logs a player in at the saved position (or the spawn), restoring inventory and persistent data. */
    public ServerPlayerEntity login(String name) throws IOException {
        GameProfile profile = new GameProfile(uuidFor(name), name);
        File file = file(profile.getId());
        CompoundNBT saved = file.exists() ? CompressedStreamTools.func_244263_a(file) : null;
        ServerWorld world = saved == null ? server.func_241755_D_() : server.func_71218_a(RegistryKey.func_240903_a_(Registry.field_239699_ae_, new ResourceLocation(saved.func_74779_i("Dimension"))));
        if (world == null) world = server.func_241755_D_();
        ServerPlayerEntity player = new EntityPlayerMP(server, world, profile);
        if (saved != null) {
            player.func_70020_e(saved);
        } else {
            BlockPos spawn = world.func_241135_u_();
            // A new player is placed at the exact spawn centre, while Minecraft spreads new
            // overworld players within the spawnRadius game rule.
            player.func_70107_b(spawn.func_177958_n() + 0.5, spawn.func_177956_o(), spawn.func_177952_p() + 0.5);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.LoadFromFile(player, file.getParentFile(), profile.getId().toString()));
        players.add(player);
        world.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayerEntity player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        FMLCommonHandler.instance().bus().post(new cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.field_71070_bA != player.field_71069_bz) player.func_71053_j();
        save(player);
        player.func_71121_q().removePlayer(player);
        players.remove(player);
        ((EntityPlayerMP) player).field_71135_a.field_147371_a.close();
    }

    /** writePlayerData: the player's data, then the player's statistics. */
    public void save(ServerPlayerEntity player) {
        ((EntityPlayerMP) player).func_147099_x().func_150883_b();
        NBTTagCompound nbt = new NBTTagCompound();
        player.func_70109_d(nbt);
        File file = file(player.func_110124_au());
        try {
            file.getParentFile().mkdirs();
            CompressedStreamTools.func_244264_a(nbt, file);
        } catch (IOException e) {
            // A failed write is thrown here as UncheckedIOException, while Minecraft's player data
            // save catches the failure and only logs a warning.
            throw new UncheckedIOException(e);
        }
    }
}
