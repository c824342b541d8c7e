/*
 * Launch.run scripts cover faction homes, whose trip needs the player to stand still, and warp
 * tents with faction warps; each test checks the returned transcript.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Homes and the ten-second trip home; the warp tent and faction warps. */
class TravelTest {
    @Test
    void homeTrip(@TempDir Path dir) throws Exception {
        // The first sethome comes before any claim and is refused. The second, at 3 64 3 in Rome,
        // succeeds, and the third at once meets the cooldown. Moving one block cuts the first trip
        // short, and await holds the script until the second trip's message.
        String out = Launch.run(dir, "join Alice", "/c create Blue", "/c sethome", "/c claim Rome", "use 0 63 0", "tick 2",
            "tp 3 64 3", "/c sethome", "/c sethome", "tp 100 64 100", "/c home", "tp 101 64 100", "tick 2",
            "/c home", "await \\[Alice\\] Alice warped home", "inv");
        assertTrue(out.contains("[Alice] Set home inside your designated capital."), out);
        assertTrue(out.contains("[Alice] Home set."), out);
        assertTrue(out.contains("[Alice] Wait before changing home or ally warp again."), out);
        assertTrue(out.contains("[Alice] Please stand still for 10 seconds."), out);
        assertTrue(out.contains("[Alice] Warp aborted because you moved."), out);
        assertTrue(out.contains("[Alice] Alice warped home."), out);
        // Home was set at block 3 64 3, and the trip lands on its centre, 3.50 64.00 3.50.
        assertTrue(out.contains("Alice at 3.50 64.00 3.50 in minecraft:overworld"), out);
    }

    @Test
    void warpTentAndWarps(@TempDir Path dir) throws Exception {
        List<String> lines = new ArrayList<>(Arrays.asList("join Alice", "/c create Blue", "/c claim Rome", "use 0 63 0", "tick 2",
            "tp 20 64 8", "give hfr:tile.uni_foundation 25"));
        // Breaks the grass and places a foundation on each column of the 5 by 5 square x 18–22, z
        // 8–12, using all 25 foundations given.
        for (int x = 18; x <= 22; x++) for (int z = 8; z <= 12; z++) lines.addAll(Arrays.asList("hit " + x + " 63 " + z, "use " + x + " 62 " + z));
        // addwarp at 20 64 4 runs before the tent exists and is refused. After the tent is placed
        // and 25 ticks pass, it succeeds from 20 64 7.
        lines.addAll(Arrays.asList("give hfr:tile.tp_tent", "hold 0", "tp 20 64 4", "/c addwarp alpha", "use 20 63 8", "tick 25",
            "block 20 64 10", "tp 20 64 7", "/c addwarp alpha", "/c warps", "/c warp beta", "/c delwarp alpha", "/c warps", "hit 20 65 10", "block 18 66 12"));
        String out = Launch.run(dir, lines.toArray(new String[0]));
        assertTrue(out.contains("[Alice] No nearby operational, unused Warp Tent."), out);
        assertTrue(out.contains("Block at 20 64 10: hfr:tile.tp_tent[x=2,y=0,z=2]"), out);
        assertTrue(out.contains("[Alice] Created warp alpha."), out);
        assertTrue(out.contains("[Alice] alpha at"), out);
        assertTrue(out.contains("[Alice] Unknown warp."), out);
        assertTrue(out.contains("[Alice] Warp deleted."), out);
        assertTrue(out.contains("[Alice] No faction warps."), out);
        assertTrue(out.contains("Block at 18 66 12: minecraft:air"), out);
    }
}
