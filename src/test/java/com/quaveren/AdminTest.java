/*
 * Each test gives Launch.run a temporary folder and a script of steps, gets the whole output back
 * as one string, and checks it with contains and with indexOf comparisons. The ender chest test
 * also reads config/hfr.cfg from that folder after the run. Where the order of messages matters, a
 * later message is searched for from the position of an earlier one.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /invsee, the ender chest policy and the restricted ender chest, presence and AFK. */
class AdminTest {
    @Test
    void invseeShowsAndEditsAnotherInventory(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "join Bob", "give minecraft:diamond 5", "as Op", "/invsee Bob", "screen", "click slot 0",
            "click slot 63", "close", "inv", "/invsee", "/invsee Nobody", "as Bob", "/invsee Op", "inv");
        assertTrue(out.contains("[Op] screen opened: GuiChest \"Bob's Inventory\""), out);
        assertTrue(out.contains("  slot 0: 5 minecraft:diamond"), out);
        // taken is the position of the first line that starts with "Op at ". The diamond slot line
        // must appear again after it, and nothing after the first "Bob at " may name a diamond, so
        // the stack has left Bob's inventory and was not copied.
        int taken = out.indexOf("Op at ");
        assertTrue(out.indexOf("  slot 0: 5 minecraft:diamond", taken) > taken && !out.substring(out.indexOf("Bob at ")).contains("minecraft:diamond"), out);
        // These three replies answer the later /invsee calls: one with no name, one with an
        // unknown name, and one from Bob, who joined without the op word.
        assertTrue(out.contains("[Op] Usage: /invsee <player> [armorslots]"), out);
        assertTrue(out.contains("[Op] That player cannot be found."), out);
        assertTrue(out.contains("[Bob] You do not have permission to use this command."), out);
    }

    @Test
    void enderChestPolicyIsSetAndSaved(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "/xc enderchest set maxTotalItems 64", "/xc enderchest set enabled maybe",
            "/xc enderchest set storageDenyList minecraft:tnt minecraft:nothing", "/xc enderchest show maxTotalItems");
        // The show step reads back 64 and still reports enabled=false after the attempt to set
        // enabled to maybe.
        assertTrue(out.contains("[Op] Ender chest maxTotalItems = 64 (effective; global: all dimensions, factions and players; enabled=false)"), out);
        assertTrue(out.contains("[Op] Applied immediately; persistence: hfr.cfg / XENOFACTIONS_21_ENDER_CHEST."), out);
        // The check uses > 0 rather than >= 0, so a usage line must appear somewhere after the
        // very start of the output.
        assertTrue(out.indexOf("[Op] Usage: ") > 0, out);
        // The saved line must match exactly, with its four spaces of indentation and the I:
        // prefix, so any change in how the config is indented or tagged breaks this check.
        assertTrue(Files.readAllLines(dir.resolve("config/hfr.cfg")).contains("    I:maxTotalItems=64"), out);
        // readAllLines returns whole lines, so this only asserts that no line of the file equals
        // minecraft:tnt exactly.
        assertFalse(Files.readAllLines(dir.resolve("config/hfr.cfg")).contains("minecraft:tnt"), out);
    }

    @Test
    void restrictedEnderChestRefusesWhatTheRulesForbid(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "give minecraft:ender_chest", "give minecraft:diamond 3", "give minecraft:coal 2",
            "use 2 63 2", "/xc enderchest set enabled true", "/xc enderchest set maxTotalItems 2", "hold 1", "use 2 64 2", "screen",
            "click slot 55", "click slot 0", "click slot 56 shift", "screen", "close", "inv");
        assertTrue(out.contains("[Op] screen opened: GuiChest \"Ender Chest\""), out);
        assertTrue(out.contains("[Op] Ender chest: at most 2 items in total."), out);
        // Both the two coal and the three diamonds must be listed at slot 0 somewhere, in the
        // screen dumps or in the final inventory.
        assertTrue(out.contains("  slot 0: 2 minecraft:coal") && out.contains("  slot 0: 3 minecraft:diamond"), out);
    }

    @Test
    void idlePlayersGoAfkAndComeBack(@TempDir Path dir) throws Exception {
        // The await steps take regular expressions, which is why the brackets are escaped; the
        // (?s) flag lets .* run across lines between the echo of the chat and the second afk
        // notice.
        String out = Launch.run(dir, "join Op op", "/xc presence set afkTimeoutSeconds 0", "/xc presence set afkTimeoutSeconds 1",
            "/xc presence show", "await \\[Op\\] Op is now afk", "chat back", "tick 2", "await (?s)Op: back.*Op is now afk", "sneak on", "tick 2");
        assertTrue(out.contains("[Op] Usage: /xc presence [show | set <setting> <value>]"), out);
        assertTrue(out.contains("[Op] Presence afkTimeoutSeconds = 1"), out);
        int afk = out.indexOf("[Op] Op is now afk"), chat = out.indexOf("[Op] [Admin] Op: back");
        // The expected order is the afk notice, then the chat line with its [Admin] prefix, then
        // the return notice.
        assertTrue(afk > 0 && chat > afk && out.indexOf("[Op] Op is no longer afk") > chat, out);
        // The second afk notice is searched for from the chat position, and its own return notice,
        // which follows the sneak step, must come after it.
        int again = out.indexOf("[Op] Op is now afk", chat);
        assertTrue(again > 0 && out.indexOf("[Op] Op is no longer afk", again) > again, out);
    }
}
