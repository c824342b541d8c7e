/*
 * Checks the tutorial shown at a player's first join and the command menu it leads to. firstStart
 * leaves out the tutorial flag file, while start writes no config, so the mod's default daily
 * rewards apply.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The tutorial at the first join, its button to the command menu, and the menu running a command it built. */
class MenuTest {
    /**
     * Clicks page through the tutorial to its menu button. The menu rejects an empty form, then
     * creates Blue_Team once the name is typed. The flag file, which firstStart never wrote,
     * exists afterwards, and Bob gets no tutorial.
     */
    @Test
    void tutorialOpensTheMenuWhichRunsABuiltCommand(@TempDir Path dir) throws Exception {
        String out = Launch.firstStart(dir, "join Alice", "tick 1", "click 1", "click 1", "click 1", "click 1", "click 3", "tick 1",
            "click 160 55", "click 12", "screen", "click 215 120", "type Blue Team", "click 12", "join Bob", "tick 1", "screen");
        assertTrue(out.contains("[Alice] screen opened: GUIXenofactionsTutorial") && out.contains("[Alice] screen opened: GUIXenofactionsMenu"), out);
        assertTrue(out.contains("Fill in every required field."), out);
        assertTrue(out.contains("[Alice] Created faction Blue_Team."), out);
        assertFalse(out.contains("[Bob] screen opened: GUIXenofactionsTutorial"), out);
        assertTrue(Files.exists(dir.resolve("tutorialflag")));
    }

    @Test
    void dailyWheelLeavesTheTutorialShowing(@TempDir Path dir) throws Exception {
        // With default settings the wheel only announces /xdaily in chat, and the tutorial stays
        // on screen.
        String out = Launch.start(dir, "join Alice", "tick 3", "screen");
        assertTrue(out.contains("[Alice] Your daily reward wheel is ready: /xdaily") && out.contains("Screen GUIXenofactionsTutorial"), out);
        assertFalse(out.contains("GUIDailyReward"), out);
    }
}
