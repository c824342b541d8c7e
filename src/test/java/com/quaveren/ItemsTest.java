/*
 * Each test runs the launcher through Launch.run with a script of player lines, then searches the
 * printed output for six item and block behaviours: who may open an officer chest, a foundation
 * moving the player standing on it, the multitool harvesting stone that an empty hand does not,
 * the claim map's view, the hatter wearing a block, and the leaderboard's metrics and protection.
 * Each test gets its own temporary folder, so no world carries between them. Every assertion
 * passes the whole output as its message, so a failure shows what the game printed.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The officer chest, foundation push, the raiding mace, the claim map; the hatter and the faction leaderboard. */
class ItemsTest {
    /**
     * Alice creates and claims Blue, places the chest and opens it as owner. Bob, once accepted
     * but still a plain member, fails to use it and only starts breaking it. After Alice promotes
     * him, his use opens the same screen.
     */
    @Test
    void officerChestNeedsAnOfficer(@TempDir Path dir) throws Exception {
        // The chest is placed by using the block below it at 6 63 6, so the block report and every
        // later use and hit target 6 64 6.
        String out = Launch.run(dir, "join Alice", "join Bob", "as Alice", "/c create Blue", "/c claim Rome", "use 0 63 0", "tick 2",
            "give hfr:tile.officer_chest", "tp 4 64 4", "use 6 63 6", "block 6 64 6", "use 6 64 6", "screen", "close",
            "as Bob", "/c apply Blue", "as Alice", "/c accept Bob", "as Bob", "tp 5 64 5", "use 6 64 6", "hit 6 64 6",
            "as Alice", "/c promote Bob", "as Bob", "use 6 64 6");
        assertTrue(out.contains("Block at 6 64 6: hfr:tile.officer_chest[facing=north,type=single,waterlogged=false]"), out);
        assertTrue(out.contains("[Alice] screen opened: ChestScreen \"Officer Chest\""), out);
        // Bob's use as a member prints FAIL, and his hit only begins breaking the chest.
        assertTrue(out.contains("Used 6 64 6: FAIL.") && out.contains("Breaking hfr:tile.officer_chest"), out);
        assertTrue(out.contains("[Bob] screen opened: ChestScreen \"Officer Chest\""), out);
    }

    /**
     * Alice places a foundation against 40 62 41 and stands on it at z 41.5. Three ticks later her
     * z must exceed 41.6, so she has been carried at least 0.1 along +z.
     */
    @Test
    void foundationPushesAlongTheHeading(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice", "give hfr:tile.uni_foundation", "tp 40 64 40", "hit 40 63 41", "use 40 62 41",
            "tp 40.5 64 41.5", "tick 3", "inv");
        // The x and y must read exactly 40.50 and 64.00 for find() to match, so any sideways or
        // vertical drift also fails the assertion.
        Matcher at = Pattern.compile("Alice at 40\\.50 64\\.00 (\\d+\\.\\d+)").matcher(out);
        assertTrue(at.find() && Double.parseDouble(at.group(1)) > 41.6, out);
    }

    @Test
    void maceHarvestsWhatAHandCannot(@TempDir Path dir) throws Exception {
        // The multitool lands in slot 0; slot 1 stays an empty hand until a random ore drop fills it.
        String out = Launch.run(dir, "join Alice", "/xmulti", "hold 1", "tp 0.5 59 0.5", "hit 0 58 1", "tick 12",
            "hold 0", "hit 1 58 0", "tick 12", "inv");
        // indexOf gives -1 when the line is missing, hence the check for a position above 0.
        // Because indexOf finds only the first stone pickup, that pickup must come after the
        // switch to slot 0.
        int multitool = out.indexOf("Holding slot 0");
        // The first stone picked up comes after the multitool is in hand: the hand harvested none.
        assertTrue(multitool > 0 && out.indexOf("(picked up) 1 minecraft:stone") > multitool, out);
    }

    /**
     * After the claim at 0 63 0, /xmap and a bare use print the map. The row puts a smiley between
     * seven # on each side, and the city line names Rome as Blue's outpost.
     */
    @Test
    void claimMapShowsTheCity(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice", "/c create Blue", "/c claim Rome", "use 0 63 0", "tick 2", "/xmap", "use");
        assertTrue(out.contains("[Alice] #######☺#######"), out);
        assertTrue(out.contains("[Alice] City: Rome (Outpost) - Blue"), out);
    }

    /**
     * Bob gets two dirt before the hatter, and the checks look only past "Bob joined", so Alice's
     * earlier use can't satisfy them.
     */
    @Test
    void hatterWearsTheFirstSlotsBlock(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice", "give hfr:item.hatter", "use", "inv", "join Bob", "give minecraft:dirt 2", "give hfr:item.hatter",
            "hold 1", "use", "use", "inv");
        int bob = out.indexOf("Bob joined");
        // Bob's first use plays the tech bleep and puts one dirt in armor 3. The second use leaves
        // the other dirt in slot 0.
        assertTrue(out.indexOf("(sound) hfr:item.techBleep") > bob && out.indexOf("  armor 3: 1 minecraft:dirt") > bob, out);
        // One block is worn, and a second use while it is worn takes nothing more.
        assertTrue(out.indexOf("  armor 3") > bob && out.contains("  slot 0: 1 minecraft:dirt"), out);
    }

    /**
     * Op, joined with the extra word op, claims Blue, takes a leaderboard with /xc leaderboard
     * give and places it at 3 64 5. He uses it normally and again while sneaking, then sets the
     * metric by command. Bob's hit from 3 64 7 must be stopped.
     */
    @Test
    void leaderboardRanksFactionsAndCyclesMetrics(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "join Bob", "as Op", "/c create Blue", "/c claim Rome", "use 0 63 0", "tick 2",
            "/xc leaderboard give", "hold 0", "use 3 63 5", "block 3 64 5", "hold 1", "use 3 64 5", "sneak on", "use 3 64 5", "sneak off",
            "/xc leaderboard 3 64 5 money", "/xc leaderboard 3 64 5 gold", "as Bob", "tp 3 64 7", "hit 3 64 5");
        // The freshly placed board is stored at meta 2 with metric "territory".
        assertTrue(out.contains("Block at 3 64 5: hfr:tile.faction_leaderboard meta 2 {id:\"hfr_faction_leaderboard\",x:3,y:64,z:5,metric:\"territory\"}"), out);
        // 250.0 prestige matches startingPrestige in the foundation config that StartTest reads.
        assertTrue(out.contains("[Op] 1. Blue - 4 claim nodes") && out.contains("[Op] 1. Blue - 250.0 prestige"), out);
        assertTrue(out.contains("[Op] Leaderboard metric: Money. Unavailable: no faction money metric"), out);
        // "gold" isn't a metric, so the reply is the usage listing the four that are accepted.
        assertTrue(out.contains("[Op] Usage: Metric: territory, prestige, money or kills"), out);
        assertTrue(out.contains("Breaking hfr:tile.faction_leaderboard was stopped."), out);
    }
}
