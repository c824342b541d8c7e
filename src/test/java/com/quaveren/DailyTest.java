/*
 * Tests the daily reward wheel: it opens at login, is spun and delivers its rewards, it can be
 * administered through /xc daily, and an achievement grants a spin. The last test builds its
 * script in a list and runs the same folder twice, so achievement statistics must carry over from
 * one run to the next.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The daily wheel (opened at login, spun, delivered), its administration, and an achievement's spin. */
class DailyTest {
    @Test
    void wheelOpensAtLoginAndDeliversTheSpin(@TempDir Path dir) throws Exception {
        // An empty tutorialflag file is created in the folder before Launch.start runs.
        Files.createFile(dir.resolve("tutorialflag"));
        // The dirt placed at 2 63 2 leaves slot 0 empty before click 0 spins the wheel, and the
        // await step holds the script until delivery is announced.
        String out = Launch.start(dir, "join Alice", "tick 3", "give minecraft:dirt", "use 2 63 2", "click 0", "tick 2", "close",
            "await \\[Alice\\] Your daily rewards were delivered", "/xdaily now", "inv");
        assertTrue(out.contains("[Alice] screen opened: GUIDailyReward"), out);
        // Delivery must be announced after the wheel's screen has closed.
        assertTrue(out.indexOf("[Alice] Your daily rewards were delivered.") > out.indexOf("[Alice] screen closed: GUIDailyReward"), out);
        // The slot the placed dirt left empty takes the rewards.
        assertTrue(out.contains("[Alice] Usage: /xdaily") && out.contains("  slot 0: "), out);
    }

    @Test
    void achievementGivesASpinOfTheAdministeredWheel(@TempDir Path dir) throws Exception {
        // Two addheld calls use the same id, gem. The first adds the held diamond with weight 10
        // and count 2, and the second is refused because the id is taken. Placing the officer
        // chest earns Safekeeping, which grants the spin used by /xdaily.
        String out = Launch.run(dir, "join Op op", "/c create Red", "give minecraft:diamond", "/xc daily addheld gem 10 2", "/xc daily addheld gem 5",
            "give hfr:tile.officer_chest", "hold 1", "use 2 63 2", "tick 3", "/xdaily", "tick 3", "click 2", "tick 2", "close", "await \\[Op\\] Your daily rewards were delivered", "inv");
        // gem is the only entry, so its weight of 10 out of a total of 10 is shown as
        // 100.00000000%.
        assertTrue(out.contains("[Op] gem: minecraft:diamond (minecraft:diamond:0) x2, weight 10 (100.00000000%)"), out);
        assertTrue(out.contains("[Op] Invalid daily reward change: that id is taken"), out);
        assertTrue(out.contains("[Op] Op has just earned the achievement [Safekeeping]") && out.contains("Clicked Achievement spins: 1."), out);
        // The two diamonds won join the one still held, so slot 0 ends with 3.
        assertTrue(out.contains("[Op] Your daily rewards were delivered.") && out.contains("  slot 0: 3 minecraft:diamond"), out);
    }

    @Test
    void foundingKillingPickingUpAndMiningEarnTheirAchievements(@TempDir Path dir) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("join Bob", "join Alice", "/c create Red", "/c claim Town", "use 2 63 2",
            "give hfr:tile.machine_grainmill", "tp 20.5 64 18.5", "use 20 63 20", "hit 20 64 20", "tp 20.5 64 20.5", "tick 15",
            // A fishing net (metal) broken by hand drops nothing; broken with the iron pickaxe, it drops and is picked up.
            "give minecraft:iron_pickaxe", "give hfr:tile.machine_net", "hold 2", "use 24 63 20", "hit 24 64 20", "give hfr:tile.machine_net",
            "use 26 63 20", "hold 1", "hit 26 64 20", "tp 24.5 64 20.5", "tick 15", "tp 26.5 64 20.5", "tick 15", "tp 0.5 64 0.5"));
        // Twenty attacks are made on Bob, and his death earns Alice First Blood.
        for (int i = 0; i < 20; i++) lines.add("attack Bob");
        // 500 blocks mined, by hand: grass and dirt.
        for (int x = 30; x < 55; x++) for (int z = 0; z < 5; z++) {
            lines.add("tp " + x + ".5 64 " + z + ".5");
            for (int y = 60; y < 64; y++) lines.add("hit " + x + " " + y + " " + z);
        }
        // Walked blocks count toward the map inspector's 10000, a teleport's none.
        lines.addAll(Arrays.asList("walk 6054.5 4.5", "tp 20000.5 64 0.5", "tick 100"));
        String out = Launch.run(dir, lines.toArray(new String[0]));
        assertTrue(out.contains("[Alice] Alice has just earned the achievement [Founder]"), out);
        assertTrue(out.contains("[Alice] (picked up) 1 hfr:tile.machine_grainmill\n[Alice] Alice has just earned the achievement [Miller]"), out);
        assertTrue(out.contains("Bob was killed by Alice") && out.contains("[Alice] Alice has just earned the achievement [First Blood]"), out);
        assertTrue(out.contains("[Alice] Alice has just earned the achievement [Miner]"), out);
        String net = "[Alice] (picked up) 1 hfr:tile.machine_net";
        // The net pickup line appears exactly once, because the net broken by hand drops nothing,
        // and Fisher follows that single pickup directly.
        assertTrue(out.indexOf(net) == out.lastIndexOf(net) && out.contains(net + "\n[Alice] Alice has just earned the achievement [Fisher]"), out);
        // The statistics are kept with the world: after a restart, only Explorer, met by 4010 more blocks walked, is announced.
        String again = Launch.run(dir, "join Alice", "walk 15990.5 0.5", "tick 110");
        // The first run walks about 6054 blocks, below 10000, and the teleport to 20000 adds
        // nothing. Walking back to 15990 in the second run adds 4010, which passes 10000, so
        // Explorer is the only achievement announced there.
        assertTrue(!out.contains("[Explorer]") && again.contains("[Alice] Alice has just earned the achievement [Explorer]")
            && again.indexOf("has just earned") == again.lastIndexOf("has just earned"), out + again);
    }
}
