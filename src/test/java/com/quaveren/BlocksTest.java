package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** O12: the 1.7.10 machines, big flag and debug item. */
class BlocksTest {
    @Test
    void machineIsBuiltWholeOpensItsScreenAndFallsWhole(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice", "give minecraft:dirt", "use 9 63 9", "give hfr:tile.machine_uni", "hold 0",
            "use 8 63 8", "block 8 64 8", "inv", "hold 1", "use 0 63 5", "block 0 64 5", "block 2 67 7", "use 2 64 7", "screen", "close",
            "hit 1 64 5", "block 0 64 5", "block 2 66 7");
        // No room beside the dirt: the block goes back to the player.
        assertTrue(out.contains("Block at 8 64 8: minecraft:air") && out.contains("slot 1: 1 hfr:tile.machine_uni"), out);
        assertTrue(out.contains("Block at 0 64 5: hfr:tile.machine_uni meta 13 {id:\"hfr_machine_uni\""), out);
        assertTrue(out.contains("Block at 2 67 7: hfr:tile.machine_uni meta 3"), out);
        assertTrue(out.contains("[Alice] screen opened: GUIMachineUni"), out);
        assertTrue(out.contains("Block at 0 64 5: minecraft:air") && out.contains("Block at 2 66 7: minecraft:air"), out);
    }

    @Test
    void bigFlagOpensAndDebugItemAsksAboutTheCity(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice op", "give hfr:tile.clowder_flag_big", "use 3 63 0", "block 3 64 0", "use 3 64 0", "screen",
            "close", "/c create Reds", "/c claim Town", "give hfr:tile.clowder_flag", "use 2 63 2", "give hfr:item.debug", "hold 0",
            "sneak on", "use 2 64 2", "use 5 63 5", "block 5 62 5");
        assertTrue(out.contains("Block at 3 64 0: hfr:tile.clowder_flag_big meta 2"), out);
        assertTrue(out.contains("[Alice] screen opened: GuiFlagBig"), out);
        assertTrue(out.contains("[Alice] Is this surrounded? false"), out);
        assertTrue(out.contains("Block at 5 62 5: minecraft:air"), out);
    }
}
