/*
 * Plays out diplomacy between three factions in one script: an alliance offer and its acceptance,
 * war declarations gated by an admin switch and by the online-member check, surrender, and a merge
 * request. The checks look at which player received each reply.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Alliances, enemies, war with its confirmation and broadcast, surrender, merge offers. */
class DiplomacyTest {
    @Test
    void allianceWarAndSurrender(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice op", "join Bob",
            "as Bob", "/c create Red", "/c ally Blue", "as Alice", "/c create Blue", "as Bob", "/c ally Blue",
            "as Alice", "/c allies", "/c acceptally Bob", "/c allylist",
            "join Carol", "/c create Green", "as Alice", "/c declarewar Green", "/xc warenable", "/c declarewar Green",
            "/xc ignorewaronlinecheck", "/c declarewar Green", "/c declarewar Green", "/c listwars",
            "as Carol", "/c surrender Blue", "as Alice", "/c acceptsurrender Green", "/c merge Red");
        // Bob's first /c ally Blue is sent before Blue exists and is refused.
        assertTrue(out.contains("[Bob] Choose another faction with a stable identity."), out);
        assertTrue(out.contains("[Alice] Alliance offer from Bob of Red. Use /c acceptfriend Bob"), out);
        // The pending offer is listed under Bob's name in lowercase.
        assertTrue(out.contains("[Alice] Pending offers: [bob]"), out);
        assertTrue(out.contains("[Alice] Alliance formed."), out);
        assertTrue(out.contains("[Alice] War declarations are disabled by administrators."), out);
        // Green has only Carol online, short of the two members a target needs. Once
        // ignorewaronlinecheck is set, the declaration must be repeated within 10 seconds, and
        // then the war is broadcast to Carol.
        assertTrue(out.contains("[Alice] The target needs 2 online members."), out);
        assertTrue(out.contains("Repeat the command within 10 seconds.") && out.contains("[Carol] [WAR] Blue declared war on Green."), out);
        assertTrue(out.contains("[Alice] Green offers surrender. Use /c acceptsurrender Green"), out);
        assertTrue(out.contains("[WAR] Blue and Green agreed to surrender."), out);
        // Alice's /c merge Red reaches Bob as a request to merge Blue into his faction.
        assertTrue(out.contains("[Bob] Blue requests to merge into your faction."), out);
    }
}
