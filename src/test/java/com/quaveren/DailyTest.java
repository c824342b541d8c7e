package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** O6-O8: the daily wheel (opened at login, spun, delivered), its administration, and an achievement's spin. */
class DailyTest {
    @Test
    void wheelOpensAtLoginAndDeliversTheSpin(@TempDir Path dir) throws Exception {
        Files.createFile(dir.resolve("tutorialflag"));
        String out = Launch.start(dir, "join Alice", "tick 3", "give minecraft:dirt", "use 2 63 2", "click 0", "tick 2", "close",
            "await \\[Alice\\] Your daily rewards were delivered", "/xdaily now", "inv");
        assertTrue(out.contains("[Alice] screen opened: GUIDailyReward"), out);
        assertTrue(out.indexOf("[Alice] Your daily rewards were delivered.") > out.indexOf("[Alice] screen closed: GUIDailyReward"), out);
        // The slot the placed dirt left empty takes the rewards.
        assertTrue(out.contains("[Alice] Usage: /xdaily") && out.contains("  slot 0: "), out);
    }

    @Test
    void achievementGivesASpinOfTheAdministeredWheel(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "/c create Red", "give minecraft:diamond", "/xc daily addheld gem 10 2", "/xc daily addheld gem 5",
            "give hfr:tile.officer_chest", "hold 1", "use 2 63 2", "tick 3", "/xdaily", "tick 3", "click 2", "tick 2", "close", "await \\[Op\\] Your daily rewards were delivered", "inv");
        assertTrue(out.contains("[Op] gem: minecraft:diamond (minecraft:diamond:0) x2, weight 10 (100.00000000%)"), out);
        assertTrue(out.contains("[Op] Invalid daily reward change: that id is taken"), out);
        assertTrue(out.contains("[Op] Op has just earned the achievement [Safekeeping]") && out.contains("Clicked Achievement spins: 1."), out);
        assertTrue(out.contains("[Op] Your daily rewards were delivered.") && out.contains("  slot 0: 3 minecraft:diamond"), out);
    }
}
