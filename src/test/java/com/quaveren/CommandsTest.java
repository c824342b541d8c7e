/*
 * Runs help, info, the item handout commands and the /xc administration commands through scripts,
 * and checks the replies, including the refusals given to players without op.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help and info, item handouts, the /xc administration. */
class CommandsTest {
    @Test
    void helpAndInfo(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "/c create Blue",
            "/c help 9", "/xc man 2", "/c info", "/c info Nobody", "/xc foundation", "/xclowder cities",
            "join Bob", "/xc help");
        // Asking /c help for page 9 yields Page 1/6, and /xc man 2 yields Page 2/4.
        assertTrue(out.contains("[Op] Page 1/6"), out);
        assertTrue(out.contains("[Op] Page 2/4"), out);
        assertTrue(out.contains("[Op] Leader: Op | members: 1 | online: 1 | cities: 0"), out);
        assertTrue(out.contains("[Op] Unknown faction."), out);
        assertTrue(out.contains("[Op] Xenofactions 1.0.3.4: native factions"), out);
        // Bob joined without op and gets the game's unknown-command reply to /xc help.
        assertTrue(out.contains("[Bob] Unknown or incomplete command"), out);
    }

    @Test
    void itemHandouts(@TempDir Path dir) throws Exception {
        // 2240 stone is 35 stacks of 64, one more than the 34 slots left after the map and the
        // multitool. The inventory is therefore full, and the second /xmap asks the player to make
        // room.
        String out = Launch.run(dir, "join Alice", "/xmap", "/xmulti", "/xflags", "give minecraft:stone 2240", "/xmap", "inv");
        assertTrue(out.contains("[Alice] Claim map given; right-click to inspect territory."), out);
        assertTrue(out.contains("[Alice] Multitool given."), out);
        assertTrue(out.contains("[Alice] Conquest flag distribution requires enabled flags and war declarations."), out);
        assertTrue(out.contains("[Alice] Make room"), out);
        assertTrue(out.contains("slot 0: 1 hfr:item.clowder_map") && out.contains("slot 1: 1 hfr:item.mult_alloy"), out);
    }

    @Test
    void administration(@TempDir Path dir) throws Exception {
        // Bob's /xc addprestige is rejected as an unknown command, while Op's short form ap
        // updates the prestige.
        String out = Launch.run(dir, "join Op op", "join Bob",
            "as Bob", "/c create Red", "/xc addprestige Red 10",
            "as Op", "/xc ap Red 100", "/xc forcejoin Red", "/xc forcerename Crimson", "/xc hijack", "/c",
            "/xc forcekick Bob", "/xc sc war c 30", "/xc forcedisband Crimson", "/c list",
            "as Bob", "/c create Green", "as Op", "/xc deletedata", "/c list");
        assertTrue(out.contains("[Bob] Unknown or incomplete command"), out);
        assertTrue(out.contains("[Op] Prestige updated."), out);
        assertTrue(out.contains("[Op] Joined Red."), out);
        assertTrue(out.contains("[Op] Renamed faction to Crimson."), out);
        assertTrue(out.contains("[Op] Crimson / OWNER"), out);
        assertTrue(out.contains("[Op] Player removed from faction."), out);
        // /xc sc war c 30 is refused because its integer argument may not exceed 26.
        assertTrue(out.contains("Integer must not be more than 26"), out);
        assertTrue(out.contains("[Op] Faction disbanded by an administrator."), out);
        assertTrue(out.contains("[Bob] Created faction Green."), out);
        assertTrue(out.contains("[Op] All faction and territory data deleted."), out);
        // Only the output after the deletion message is searched, so the Green listed earlier does
        // not count.
        assertFalse(out.substring(out.indexOf("All faction and territory data deleted.")).contains("[Op] Green"), out);
    }
}
