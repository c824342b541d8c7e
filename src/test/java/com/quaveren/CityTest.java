/*
 * Drives city founding, upgrades, renaming, the City Center menu, relocation and capture through
 * scripts, and checks the replies and block dumps each run produces.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Founding a city with the City Center item, its upgrades, name, menu and relocation. */
class CityTest {
    @Test
    void foundUpgradeAndMenu(@TempDir Path dir) throws Exception {
        // The first /c claim comes before any faction exists and is refused. The second asks for
        // the City Center to be placed. A use at 0 40 70 is answered with Too far away before the
        // real placement at 0 63 0.
        String out = Launch.run(dir, "join Op op", "/c claim Rome", "/c create Blue", "/c claim Rome",
            "tp 0 64 70", "use 0 40 70", "tp 0 64 0", "use 0 63 0", "tick 2", "block 0 64 0",
            "/xc cities", "/c capital", "/c city upgrade", "/c city upgrade", "/c nameclaim Roma",
            "use 0 64 0", "screen", "close");
        assertTrue(out.contains("[Op] You are not in a resolved faction."), out);
        assertTrue(out.contains("[Op] Place the City Center to found Rome."), out);
        assertTrue(out.contains("Too far away"), out);
        assertTrue(out.contains("[Op] Founded Rome."), out);
        assertTrue(out.contains("Block at 0 64 0: hfr:tile.clowder_flag {id:\"hfr:city_center\""), out);
        assertTrue(out.contains("[Op] Rome (Outpost) - Blue at 0: 0, 64, 0"), out);
        assertTrue(out.contains("[Op] Capital: Rome."), out);
        // The first upgrade only asks for the command to be repeated within 10 seconds; the
        // second, sent right after, raises the city to Village.
        assertTrue(out.contains("Repeat /c city upgrade within 10 seconds."), out);
        assertTrue(out.contains("[Op] City upgraded to Village."), out);
        assertTrue(out.contains("[Op] City renamed to Roma."), out);
        assertTrue(out.contains("[Op] screen opened: CityCenterScreen \"City Center\""), out);
        assertTrue(out.contains("  text: City: Roma") && out.contains("  text: Level: Village"), out);
    }

    @Test
    void foundingNeedsAPadAboveY45(@TempDir Path dir) throws Exception {
        // After digging down from 0 4 0, the center is placed at y 1 or 2, below the lower limit
        // of 45.
        String out = Launch.run(dir, "join Alice", "/c create Blue", "/c claim Low", "tp 0 4 0", "hit 0 3 0", "hit 0 2 0", "use 0 1 0");
        assertTrue(out.contains("[Alice] City Centers must be between Y 45 and Y 200."), out);
    }

    @Test
    void relocation(@TempDir Path dir) throws Exception {
        // addprestige funds the move. Hitting the center opens the relocation screen, and click 0
        // gives the token. The token is then tried at 30 63 34, outside Rome's land, and accepted
        // at 20 63 0.
        String out = Launch.run(dir, "join Op op", "/c create Blue", "/c claim Rome", "use 0 63 0", "tick 2",
            "/xc addprestige Blue 5000", "tp 0 64 3", "hit 0 64 0", "screen", "click 0", "inv",
            "tp 30 64 30", "use 30 63 34", "tp 20 64 4", "use 20 63 0", "tick 2", "block 0 64 0", "/xc cities");
        assertTrue(out.contains("[Op] screen opened: CityCenterScreen \"Relocate City Center\""), out);
        assertTrue(out.contains("[Op] Move started."), out);
        assertTrue(out.contains("City Center Relocation Token"), out);
        assertTrue(out.contains("[Op] The destination must be inside the moved city's existing territory."), out);
        // The move costs 300 prestige, and the old block at 0 64 0 is left as air.
        assertTrue(out.contains("[Op] City moved for 300.0 prestige."), out);
        assertTrue(out.contains("Block at 0 64 0: minecraft:air"), out);
        assertTrue(out.contains("[Op] Rome (Outpost) - Blue at 0: 20, 64, 0"), out);
    }

    @Test
    void anUnclaimedCenterIsCaptured(@TempDir Path dir) throws Exception {
        // Bob disbands Red, which leaves Rome's center without a faction. Alice founds Blue,
        // stands beside the center for 1300 ticks and captures it, so her info shows one city.
        String out = Launch.run(dir, "join Alice", "join Bob", "as Bob", "/c create Red", "/c claim Rome", "use 0 63 0", "tick 2",
            "/c disband Red", "tick 25", "as Alice", "/c create Blue", "tp 1 64 1", "tick 1300", "/c info");
        assertTrue(out.contains("[Alice] Captured City Center Rome."), out);
        assertTrue(out.contains("[Alice] Leader: Alice | members: 1 | online: 1 | cities: 1"), out);
    }
}
