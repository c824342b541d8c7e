/*
 * Drives the launcher through Launch.run with command scripts in a fresh temporary directory, then
 * checks the returned transcript for expected lines. Each assertion passes the whole transcript as
 * its message. Most scripts start with Alice founding Blue, claiming Rome and using 0 63 0, which
 * sets the flag at 0 64 0 that later lines hit.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Territory rules, border feedback, stone drops, the conquest flag. */
class TerritoryTest {
    @Test
    void outsidersCannotBuildOrBreak(@TempDir Path dir) throws Exception {
        // Bob stays an outsider. Inside Rome he breaks grass, places dirt and looks at 3 64 3. At
        // 100 64 100, outside any claim, he tries a chest and breaks grass, which must still work.
        String out = Launch.run(dir, "join Alice", "join Bob",
            "as Alice", "/c create Blue", "/c claim Rome", "use 0 63 0", "tick 2",
            "as Bob", "tp 3 64 3", "hit 3 63 3", "give minecraft:dirt", "use 3 63 3", "block 3 64 3",
            "give minecraft:chest", "hold 1", "tp 100 64 100", "use 100 63 100", "hit 100 63 101",
            "as Alice", "tp 0 64 3", "hit 0 64 0", "close", "give hfr:item.debug", "hold 1", "hit 2 63 2");
        assertTrue(out.contains("Breaking minecraft:grass_block was stopped."), out);
        assertTrue(out.contains("Used 3 63 3: FAIL."), out);
        assertTrue(out.contains("Block at 3 64 3: minecraft:air"), out);
        assertTrue(out.contains("[Bob] Chests are disabled outside claims."), out);
        assertTrue(out.contains("Broke minecraft:grass_block."), out);
        assertTrue(out.contains("Breaking hfr:tile.clowder_flag was stopped."), out);
        // Alice hitting her own flag at 0 64 0 does not break it; it opens this screen, which the
        // script then closes.
        assertTrue(out.contains("[Alice] screen opened: CityCenterScreen \"Relocate City Center\""), out);
    }

    @Test
    void borderCrossingsAreAnnounced(@TempDir Path dir) throws Exception {
        // Alice crosses from Rome to the wilderness and back twice, and the key press between the
        // two round trips is the only change.
        String out = Launch.run(dir, "join Alice", "/c create Blue", "/c claim Rome", "use 0 63 0", "tick 2",
            "tp 200 64 200", "tick 2", "tp 1 64 1", "tick 2", "key key.hfr.bordervisuals", "tick 1", "tp 200 64 200", "tick 2", "tp 1 64 1", "tick 2");
        assertTrue(out.contains("[Alice] (action bar) Blue — Rome"), out);
        int off = out.indexOf("Pressed key.hfr.bordervisuals.");
        // Particles must appear before the key press and never after it, so the key switches
        // border particles off.
        assertTrue(out.indexOf("[Alice] (particles)") < off && out.indexOf("[Alice] (particles)", off) < 0, out);
        assertTrue(out.contains("[Alice] (action bar) Wilderness"), out);
        assertTrue(out.contains("[Alice] (sound) hfr:item.doot"), out);
    }

    @Test
    void stoneDrops(@TempDir Path dir) throws Exception {
        // Op holds a diamond for the drop. The entry 1.0 0 70 lists as 100.0% within Y 0–70, and
        // the block hit at Y 58 lies inside that range, so the diamond is picked up within 15
        // ticks.
        String out = Launch.run(dir, "join Op op", "/stonedrop list", "give minecraft:diamond", "/stonedrop 1.5", "/stonedrop 1.0 0 70",
            "/stonedrop list", "/c stonedrops", "tp 100 59 100", "hit 100 58 101", "tick 15", "inv", "/stonedrop remove 5", "/stonedrop remove 1",
            "hit 100 58 102", "tick 15", "/stonedrop list", "join Bob", "/stonedrop list");
        assertTrue(out.contains("[Op] No custom stone drops are configured."), out);
        assertTrue(out.contains("[Op] Stone drop added."), out);
        assertTrue(out.contains("[Op] 1: minecraft:diamond x1 | minecraft:diamond | 100.0% | Y 0–70"), out);
        assertTrue(out.contains("[Op] (picked up) 1 minecraft:diamond"), out);
        // Only one drop exists when remove 5 runs, so index 5 is rejected before remove 1
        // succeeds.
        assertTrue(out.contains("[Op] Stone-drop index is out of range."), out);
        assertTrue(out.contains("[Op] Stone drop removed."), out);
        // Bob joins without op and gets the generic unknown-command reply.
        assertTrue(out.contains("[Bob] Unknown or incomplete command"), out);
        assertFalse(out.contains("Exception"), out);
    }

    @Test
    void conquestFlagTakesACell(@TempDir Path dir) throws Exception {
        // Bob's Red claims Rome first. Alice's Blue then tries the conquest flag at 16 63 16
        // twice, once before and once after declaring Red an enemy and enabling war.
        String out = Launch.run(dir, "join Alice op", "join Bob",
            "as Bob", "/c create Red", "/c claim Rome", "use 0 63 0", "tick 2",
            "as Alice", "/c create Blue", "give hfr:tile.clowder_conquerer", "tp 16 64 16", "use 16 63 16",
            "/c enemy Red", "/xc warenable", "use 16 63 16", "tick 810", "block 16 64 16");
        // The placement before the enemy and war commands fails and the one after succeeds;
        // position 16,16 becomes cell 1,1 of dimension 0.
        assertTrue(out.indexOf("Used 16 63 16: FAIL.") < out.indexOf("Used 16 63 16: CONSUME."), out);
        assertTrue(out.contains("[Bob] [WAR] Blue placed a Conquest Flag at [16, 64, 16] in dimension 0."), out);
        assertTrue(out.contains("[Alice] Captured territory cell 0:1,1."), out);
    }
}
