/*
 * Runs two operator scripts through Launch.run. One creates a map and sets its bounds with the
 * editor screen, the wand and the admin editor key. The other selects and commits a safezone, then
 * checks that an attack inside it is stopped.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The map-bounds editor screen and its wand; zone selection with /xc editor. */
class EditorTest {
    @Test
    void mapBoundsEditor(@TempDir Path dir) throws Exception {
        // The first gui call comes before any map exists, and the second create differs only in
        // case, which the output reports as arena already existing.
        String out = Launch.run(dir, "join Op op", "/tdm editor gui", "/tdm map create Arena", "/tdm map create arena",
            "/tdm map list", "/tdm editor gui nomap", "/tdm editor gui", "click 1", "tick 1", "click 0", "tick 1", "inv",
            "hit 2 63 2", "use 5 63 6", "/tdm editor gui", "click 1", "tick 1", "screen", "close",
            "key key.hfr.admineditor", "tick 2", "key key.hfr.admineditor", "tick 2", "join Bob", "/tdm map list");
        assertTrue(out.contains("[Op] Create a map first with /tdm map create <name>."), out);
        assertTrue(out.contains("[Op] Map already exists: arena"), out);
        assertTrue(out.contains("[Op] Unknown map: nomap"), out);
        assertTrue(out.contains("[Op] screen opened: FoundationScreen \"Xenofactions map bounds\""), out);
        assertTrue(out.contains("[Op] Select both block corners first."), out);
        assertTrue(out.contains("slot 0: 1 hfr:item.world_border_wand"), out);
        assertTrue(out.contains("[Op] Point A: 2, 63, 2") && out.contains("[Op] Point B: 5, 63, 6"), out);
        assertTrue(out.contains("Nothing broken at 2 63 2."), out);
        assertTrue(out.contains("[Op] Map bounds saved."), out);
        // Corners 2,63,2 and 5,63,6 are saved as half-open ranges whose upper end is one past the
        // larger corner: X [2, 6) and Z [2, 7).
        assertTrue(out.contains("  text: Saved: X [2, 6) Z [2, 7)"), out);
        assertTrue(out.contains("[Bob] Unknown or incomplete command"), out);
        // The screen must open after the first key press and close after the second.
        int pressed = out.indexOf("Pressed key.hfr.admineditor.");
        assertTrue(pressed > 0 && out.indexOf("[Op] screen opened: FoundationScreen", pressed) > pressed
            && out.indexOf("[Op] screen closed: FoundationScreen", out.indexOf("Pressed key.hfr.admineditor.", pressed + 1)) > 0, out);
    }

    @Test
    void zoneSelectionCoversTheSelectedBlocks(@TempDir Path dir) throws Exception {
        // select farm is refused, and commit warzone does not match the safezone selection, so
        // only the plain commit changes cells.
        String out = Launch.run(dir, "join Op op", "/xc editor status", "/xc editor select farm", "/xc editor select safezone",
            "tp 0 64 0", "/xc editor point a", "tp 15 64 15", "/xc editor point b", "/xc editor status",
            "/xc editor commit warzone", "/xc editor commit", "tp 5 64 15", "tick 2", "join Bob", "tp 5 64 13", "attack Op");
        assertTrue(out.contains("[Op] No active faction zone selection."), out);
        assertTrue(out.contains("[Op] Select safezone, warzone or wilderness."), out);
        assertTrue(out.contains("[Op] safezone in minecraft:overworld: A [0, 64, 0], B [15, 64, 15]"), out);
        assertTrue(out.contains("[Op] Selection type mismatch; nothing changed."), out);
        // The 16 by 16 block selection touches 2 territory cells, the count the commit reports.
        assertTrue(out.contains("[Op] Changed 2 territory cells to safezone."), out);
        assertTrue(out.contains("[Op] (action bar) Safezone"), out);
        // The operator stands at 5,64,15 inside the new safezone, so the second player's attack is
        // stopped.
        assertTrue(out.contains("The attack on Op was stopped."), out);
    }
}
