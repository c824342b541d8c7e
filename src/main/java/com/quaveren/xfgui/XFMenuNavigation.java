/*
 * Keeps a static selected category and one saved Location per category, and updateSession decides
 * when they are discarded. It compares the player's UUID and the identity hashes of the player
 * object and the connection with the values stored last time. Any difference, or a pending reset,
 * clears every saved location, returns to FACTION, increments the session counter and returns
 * true. Calling it before reading category or location keeps stale browsing state from being
 * shown.
 */
package com.quaveren.xfgui;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * Static browsing state that survives closing and reopening the menu. It is cleared when the
 * player, the connection or the world changes, or after a reset has been requested.
 */
@SideOnly(Side.CLIENT)
public final class XFMenuNavigation {

    /**
     * Immutable record of where browsing stopped in one category; a null commandId means no
     * command was selected.
     */
    public static final class Location {
        public final String commandId;
        public final String search;
        public final int scroll;
        public final int argumentPage;

        public Location(String commandId, String search, int scroll, int argumentPage) {
            this.commandId = commandId;
            this.search = search;
            this.scroll = scroll;
            this.argumentPage = argumentPage;
        }
    }

    private static final Map<XFCommandDefinition.Category, Location> locations = new EnumMap<>(XFCommandDefinition.Category.class);
    private static XFCommandDefinition.Category category = XFCommandDefinition.Category.FACTION;
    private static UUID playerId;
    private static int playerIdentity;
    private static int connectionIdentity;
    private static long session;
    /**
     * Volatile, so a reset requested from another thread is seen by the next updateSession call.
     */
    private static volatile boolean resetRequested;

    private XFMenuNavigation() {
    }

    public static void requestReset() {
        resetRequested = true;
    }

    public static boolean updateSession(Minecraft mc) {
        UUID currentPlayer = mc.field_71439_g == null ? null : mc.field_71439_g.func_110124_au();
        // identityHashCode returns 0 for null, so having no player gives identity 0.
        int currentIdentity = System.identityHashCode(mc.field_71439_g);
        int currentConnection = System.identityHashCode(mc.func_147114_u());

        // Without a world, all three values are forced to null and zero, so repeated calls outside
        // a world compare equal and reset only once.
        if (mc.field_71441_e == null) {
            currentPlayer = null;
            currentIdentity = 0;
            currentConnection = 0;
        }

        // Identity covers respawning, world transfer, and rejoining the same single-player save.
        if (resetRequested || !Objects.equals(playerId, currentPlayer) || playerIdentity != currentIdentity
                || connectionIdentity != currentConnection) {
            resetRequested = false;
            playerId = currentPlayer;
            playerIdentity = currentIdentity;
            connectionIdentity = currentConnection;
            locations.clear();
            category = XFCommandDefinition.Category.FACTION;
            // Bumping the counter lets holders of an older session value notice the reset.
            session++;
            return true;
        }

        return false;
    }

    public static long session() {
        return session;
    }

    public static XFCommandDefinition.Category category() {
        return category;
    }

    public static Location location(XFCommandDefinition.Category target) {
        Location location = locations.get(target);
        // An unvisited category gets a fresh default on each call, and that default is not stored.
        return location == null ? new Location(null, "", 0, 0) : location;
    }

    public static void remember(XFCommandDefinition.Category target, Location location) {
        category = target;
        locations.put(target, location);
    }
}
