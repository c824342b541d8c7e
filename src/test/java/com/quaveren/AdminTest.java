package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** O3 /invsee, O4 the ender chest policy, O5 presence and AFK: the 1.7.10 commands and the activity they watch. */
class AdminTest {
    @Test
    void invseeShowsAnotherInventory(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "join Bob", "give minecraft:diamond 5", "as Op", "/invsee Bob", "screen", "close",
            "/invsee", "/invsee Nobody", "as Bob", "/invsee Op");
        assertTrue(out.contains("[Op] screen opened: GuiChest \"Bob's Inventory\""), out);
        assertTrue(out.contains("  slot 0: 5 minecraft:diamond"), out);
        assertTrue(out.contains("[Op] Usage: /invsee <player> [armorslots]"), out);
        assertTrue(out.contains("[Op] That player cannot be found."), out);
        assertTrue(out.contains("[Bob] You do not have permission to use this command."), out);
    }

    @Test
    void enderChestPolicyIsSetAndSaved(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "/xc enderchest set maxTotalItems 64", "/xc enderchest set enabled maybe",
            "/xc enderchest set storageDenyList minecraft:tnt minecraft:nothing", "/xc enderchest show maxTotalItems");
        assertTrue(out.contains("[Op] Ender chest maxTotalItems = 64 (effective; global: all dimensions, factions and players; enabled=false)"), out);
        assertTrue(out.contains("[Op] Applied immediately; persistence: hfr.cfg / XENOFACTIONS_21_ENDER_CHEST."), out);
        assertTrue(out.indexOf("[Op] Usage: ") > 0, out);
        assertTrue(Files.readAllLines(dir.resolve("config/hfr.cfg")).contains("    I:maxTotalItems=64"), out);
        assertFalse(Files.readAllLines(dir.resolve("config/hfr.cfg")).contains("minecraft:tnt"), out);
    }

    @Test
    void idlePlayersGoAfkAndComeBack(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "/xc presence set afkTimeoutSeconds 0", "/xc presence set afkTimeoutSeconds 1",
            "/xc presence show", "sleep 2500", "chat back", "tick 2", "sleep 2500", "sneak on", "tick 2");
        assertTrue(out.contains("[Op] Usage: /xc presence [show | set <setting> <value>]"), out);
        assertTrue(out.contains("[Op] Presence afkTimeoutSeconds = 1"), out);
        int afk = out.indexOf("[Op] Op is now afk"), chat = out.indexOf("[Op] Op: back");
        assertTrue(afk > 0 && chat > afk && out.indexOf("[Op] Op is no longer afk") > chat, out);
        int again = out.indexOf("[Op] Op is now afk", chat);
        assertTrue(again > 0 && out.indexOf("[Op] Op is no longer afk", again) > again, out);
    }
}
