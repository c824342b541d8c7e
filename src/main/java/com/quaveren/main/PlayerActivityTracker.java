/*
 * Tracks how long each player on the server has been idle, marks them afk or active again, and can
 * announce each change in chat. Other code calls signal to queue activity against the player's
 * current NetHandlerPlayServer. At the end of each server tick, that queued entry is consumed, and
 * a change in the func_154331_x value also counts as activity. A player with no activity for
 * afkTimeoutSeconds is marked afk. Login and logout add and drop entries, and turning detection
 * off empties both maps.
 */
package com.quaveren.main;

import com.quaveren.config.PlayerPresenceConfig;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public final class PlayerActivityTracker {

    private static final Map<UUID, State> states = new HashMap<>();
    /**
     * Stores the handler from when signal was called, so a signal left over from an earlier
     * connection does not match the player's current handler.
     */
    private static final Map<UUID, NetHandlerPlayServer> pending = new ConcurrentHashMap<>();

    private static final class State {
        /**
         * Idle time starts counting when the state is created, so a new player always gets the
         * full timeout before becoming afk.
         */
        long lastActivity = System.nanoTime();
        long vanillaActivity;
        EntityPlayerMP player;
        boolean afk;

        State(EntityPlayerMP player) {
            this.player = player;
            this.vanillaActivity = player.func_154331_x();
        }
    }

    public static void signal(EntityPlayerMP player) {
        if (player != null && player.field_71135_a != null) {
            pending.put(player.func_110124_au(), player.field_71135_a);
        }
    }

    public static void clear() {
        states.clear();
        pending.clear();
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player instanceof EntityPlayerMP) {
            pending.remove(event.player.func_110124_au());
            states.put(event.player.func_110124_au(), new State((EntityPlayerMP) event.player));
        }
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        states.remove(event.player.func_110124_au());
        pending.remove(event.player.func_110124_au());
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!PlayerPresenceConfig.enableAfkDetection) {
            // Emptying both maps means re-enabling detection starts with no stale afk flags or
            // signals.
            clear();
            return;
        }

        MinecraftServer server = MinecraftServer.func_71276_C();
        if (server == null || server.func_71203_ab() == null) {
            return;
        }

        long now = System.nanoTime();
        for (Object entry : server.func_71203_ab().field_72404_b) {
            EntityPlayerMP player = (EntityPlayerMP) entry;
            UUID id = player.func_110124_au();
            State state = states.get(id);
            if (state == null) {
                state = new State(player);
                states.put(id, state);
            }

            NetHandlerPlayServer input = pending.remove(id);
            long vanilla = player.func_154331_x();
            // Takes a new baseline when the same UUID arrives with a new player object, so the
            // value jump from reconnecting is not counted as activity.
            if (state.player != player) {
                state.player = player;
                state.vanillaActivity = vanilla;
            }

            // Active if a signal arrived for the current connection or the vanilla activity timestamp moved
            boolean active = input == player.field_71135_a || vanilla != state.vanillaActivity;
            state.vanillaActivity = vanilla;

            // For example, with afkTimeoutSeconds at 300, a player becomes afk once
            // 300_000_000_000 ns pass without activity. The afk check stops this from firing again
            // on later ticks.
            if (active) {
                state.lastActivity = now;
                if (state.afk) {
                    transition(server, player, state, false);
                }
            } else if (!state.afk
                && now - state.lastActivity >= PlayerPresenceConfig.afkTimeoutSeconds * 1_000_000_000L) {
                transition(server, player, state, true);
            }
        }

        // Drop signals for players that are no longer tracked
        for (Map.Entry<UUID, NetHandlerPlayServer> input : pending.entrySet()) {
            if (!states.containsKey(input.getKey())) {
                // The two-argument remove deletes the entry only if it still holds this handler,
                // so a newer signal stored during the loop is kept.
                pending.remove(input.getKey(), input.getValue());
            }
        }
    }

    private static void transition(MinecraftServer server, EntityPlayerMP player, State state, boolean afk) {
        state.afk = afk;
        if (PlayerPresenceConfig.enableAfkAnnouncements) {
            server.func_71203_ab()
                .func_148539_a(
                    new ChatComponentText(player.func_70005_c_() + (afk ? " is now afk" : " is no longer afk")));
        }
    }
}
