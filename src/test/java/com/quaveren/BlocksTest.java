/*
 * Places, uses and breaks the mod's blocks through scripted steps and checks the block dumps, the
 * screens that open and the chat replies. The temple test runs twice on the same folder, so the
 * second run starts from what the first one saved. The recipe test runs with no steps, then
 * rewrites the gameplay TOML and runs again.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The 1.7.10 machines, big flag, debug item and block, faction banner and large flag, rice; the survival recipes. */
class BlocksTest {
    @Test
    void machineIsBuiltWholeOpensItsScreenAndFallsWhole(@TempDir Path dir) throws Exception {
        // The first machine is tried beside the dirt at 8 63 8 and the second on open ground at 0
        // 63 5. The dumps then read the base at 0 64 5 and a higher part at 2 67 7, and using 2 64
        // 7 opens the machine's screen.
        String out = Launch.run(dir, "join Alice", "give minecraft:dirt", "use 9 63 9", "give hfr:tile.machine_uni", "hold 0",
            "use 8 63 8", "block 8 64 8", "inv", "hold 1", "use 0 63 5", "block 0 64 5", "block 2 67 7", "use 2 64 7", "screen", "close",
            "hit 1 64 5", "block 0 64 5", "block 2 66 7", "give hfr:tile.machine_temple", "tp 0 64 -10", "use 0 64 -3", "block 0 64 3", "use 0 65 -3");
        // No room beside the dirt: the block goes back to the player.
        assertTrue(out.contains("Block at 8 64 8: minecraft:air") && out.contains("slot 1: 1 hfr:tile.machine_uni"), out);
        // The block where the item was placed carries its tile entity data in braces, and the part
        // above it has a different meta.
        assertTrue(out.contains("Block at 0 64 5: hfr:tile.machine_uni meta 13 {id:\"hfr_machine_uni\""), out);
        assertTrue(out.contains("Block at 2 67 7: hfr:tile.machine_uni meta 3"), out);
        assertTrue(out.contains("[Alice] screen opened: GUIMachineUni"), out);
        // One hit at 1 64 5 leaves air at both 0 64 5 and 2 66 7.
        assertTrue(out.contains("Block at 0 64 5: minecraft:air") && out.contains("Block at 2 66 7: minecraft:air"), out);
        // The temple's core stands its offset (6) away from the placer, so the building starts at the placed block.
        assertTrue(out.contains("Block at 0 64 3: hfr:tile.machine_temple meta 13") && out.contains("[Alice] screen opened: GUITemple"), out);
    }

    @Test
    void templeInFactionLandAddsItsRateUntilBroken(@TempDir Path dir) throws Exception {
        // The first run claims Town, places one temple inside the claim and checks the balance,
        // then places a second temple far away at 200 63 202 in the wilderness.
        String placed = Launch.run(dir, "join Alice op", "close", "/c create Reds", "/c claim Town", "use 2 63 2", "tick 3",
            "give hfr:tile.machine_temple 2", "hold 0", "tp 20.5 64 -5.5", "use 20 63 -4", "/c balance", "tp 200.5 64 200.5", "use 200 63 202", "block 200 64 208");
        assertTrue(placed.contains("generation 35.0/h"), placed);
        // In the wilderness a temple has no owner.
        assertTrue(placed.contains("Block at 200 64 208: hfr:tile.machine_temple meta 13 {id:\"hfr_machine_temple\",x:200,y:64,z:208}\n"), placed);
        // The owner is kept with the temple, so breaking it after a restart takes the rate back.
        String broken = Launch.run(dir, "join Alice op", "tp 20.5 64 -5.5", "hit 20 64 -3", "/c balance");
        // In the restarted run the generation falls from 35.0/h to 25.0/h, so this temple's share
        // was 10 per hour.
        assertTrue(broken.contains("Broke hfr:tile.machine_temple") && broken.contains("generation 25.0/h"), broken);
    }

    @Test
    void bigFlagOpensAndDebugItemAsksAboutTheCity(@TempDir Path dir) throws Exception {
        // The big flag is placed and opened before any faction exists. The debug item is then
        // used, while sneaking, on the small flag that was placed in claimed land.
        String out = Launch.run(dir, "join Alice op", "give hfr:tile.clowder_flag_big", "use 3 63 0", "block 3 64 0", "use 3 64 0", "screen",
            "close", "/c create Reds", "/c claim Town", "give hfr:tile.clowder_flag", "use 2 63 2", "give hfr:item.debug", "hold 0",
            "sneak on", "use 2 64 2", "use 5 63 5", "block 5 62 5");
        assertTrue(out.contains("Block at 3 64 0: hfr:tile.clowder_flag_big meta 2"), out);
        assertTrue(out.contains("[Alice] screen opened: GuiFlagBig"), out);
        assertTrue(out.contains("[Alice] Is this surrounded? false"), out);
        assertTrue(out.contains("Block at 5 62 5: minecraft:air"), out);
    }

    @Test
    void decorationsNeedAFactionASupportAndRoom(@TempDir Path dir) throws Exception {
        // The slots hold stone, then the banner, then the large flag. The flag is tried first,
        // before the faction exists, and is refused. A stone placed through use 4 68 4 later takes
        // the flag's room at 4 63 4, and the banner hangs on the west face of the stone at 3 64 0.
        String out = Launch.run(dir, "join Alice op", "close", "give minecraft:stone 2", "give hfr:tile.faction_banner",
            "give hfr:tile.large_faction_flag", "hold 2", "use 5 63 5", "/c create Reds", "hold 0", "use 3 63 0", "use 4 68 4",
            "hold 1", "use 3 64 0 west", "block 2 64 0", "hit 3 64 0", "block 2 64 0", "hold 2", "use 4 63 4", "use 5 63 5",
            "block 5 74 5", "tp 5 68 7", "hit 5 70 5", "block 5 64 5", "block 5 74 5");
        assertTrue(out.contains("[Alice] Only a member of a faction can place its decoration."), out);
        assertTrue(out.contains("Block at 2 64 0: hfr:tile.faction_banner meta 4 {id:\"hfr_faction_decoration\",x:2,y:64,z:0,factionId:"), out);
        // Without the stone behind it the banner falls.
        assertTrue(out.indexOf("Block at 2 64 0: minecraft:air") > out.indexOf("Broke minecraft:stone"), out);
        assertTrue(out.contains("[Alice] There is no room here for the flag."), out);
        // The large flag placed from 5 63 5 reaches 5 74 5, and a single hit at 5 70 5 clears both
        // its bottom at 5 64 5 and its top.
        assertTrue(out.contains("Block at 5 74 5: hfr:tile.large_faction_flag meta 13"), out);
        assertTrue(out.contains("Block at 5 64 5: minecraft:air") && out.contains("Block at 5 74 5: minecraft:air"), out);
    }

    @Test
    void debugBlockCyclesItsColumnsZone(@TempDir Path dir) throws Exception {
        // x 15 is in the plot of x 0 where the game looks a column up.
        String out = Launch.run(dir, "join Alice op", "close", "tp 10.5 64 2.5", "give hfr:tile.block_debug", "use 15 63 2", "use 15 64 2",
            "tick 1", "use 15 64 2", "tick 1", "use 15 64 2");
        // Each use of the debug block, with a tick between uses, moves the column to another zone.
        // The checks require the safe zone message and require war zone to come before wilderness.
        assertTrue(out.contains("[Alice] NOW SAFE ZONE") && out.contains("[Alice] (action bar) Safezone"), out);
        assertTrue(out.indexOf("[Alice] NOW WAR ZONE") < out.indexOf("[Alice] NOW WILDERNESS"), out);
        assertTrue(out.contains("[Alice] (action bar) Warzone"), out);
    }

    @Test
    void riceIsPlantedOnFarmlandOnly(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice", "close", "give hfr:item.rice 3", "give minecraft:farmland", "hold 1", "use 2 63 2",
            "hold 0", "use 3 63 3", "use 2 64 2", "block 2 65 2", "inv");
        // Used on the grass at 3 63 3, the rice gives PASS. On the farmland placed at 2 64 2 it
        // plants at 2 65 2 and uses one of the three seeds, leaving 2.
        assertTrue(out.contains("Used 3 63 3: PASS.") && out.contains("Block at 2 65 2: hfr:tile.rice meta 0"), out);
        assertTrue(out.contains("slot 0: 2 hfr:item.rice"), out);
    }

    @Test
    void survivalRecipesFollowTheirSetting(@TempDir Path dir) throws Exception {
        // A run with no steps still returns the startup output, which includes the recipe list.
        String on = Launch.run(dir);
        assertTrue(on.contains("1.7.10 recipes: 4 hfr:tile.barricade, 2 hfr:tile.hesco_block, ") && on.contains(", 1 hfr:tile.statue\n"), on);
        // After this file is written the list is empty, so the next run's line ends right after
        // "recipes: ".
        Files.write(dir.resolve("config/xenofactions-gameplay.toml"), "[cities]\nenableSurvivalRecipes = false\n".getBytes(StandardCharsets.UTF_8));
        String off = Launch.run(dir);
        assertTrue(off.contains("1.7.10 recipes: \n"), off);
    }
}
