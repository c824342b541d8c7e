/*
 * Runs two scripts on one folder. The first shows new-player protection off in the default config;
 * the test then turns it on in the config file. The second run creates a faction, claims, sets a
 * home and build grace, and attacks a newcomer before and after protection is ended. The saved
 * playertimers.json is read last.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New-player grace is granted on a first login while protection is on, refuses PvP, and can be ended; then a member attacking a member ends build grace. */
class GraceTest {
    @Test
    void graceOnFirstLogin(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "/xc newplayerprotection");
        assertTrue(out.contains("[Op] New-player protection is disabled in the config."), out);
        Path config = dir.resolve("config/xenofactions-foundation.toml");
        // Flips the flag in the config the first run left behind, so the second run starts with
        // protection on.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
            .replace("enableNewPlayerProtection = false", "enableNewPlayerProtection = true").getBytes(StandardCharsets.UTF_8));
        // The first attack, from 100,64,100 before the newcomer teleports to 101,64,100, is out of
        // reach; the attack after acceptance meets grace, and only the one after
        // endnewplayerprotection lands.
        out = Launch.run(dir, "join Op op", "/xc newplayerprotection", "join Newbie", "as Op", "/c create Blue", "/c claim Rome", "use 0 63 0",
            "tick 2", "/c sethome", "/c gracebuild", "tp 100 64 100", "attack Newbie", "as Newbie", "/c apply Blue", "tp 101 64 100",
            "as Op", "/c accept Newbie", "attack Newbie", "/xc endnewplayerprotection", "attack Newbie");
        assertTrue(out.contains("Too far away: Newbie is out of reach."), out);
        // The grace refusal must come before the landed hit.
        assertTrue(out.indexOf("[Op] PvP is blocked while either player has new-player grace.") < out.indexOf("Op hit Newbie, whose health is now 19.0."), out);
        assertTrue(out.contains("[Newbie] Build grace ended because a member attacked a faction member."), out);
        assertTrue(out.contains("[Op] New-player protection is now enabled."), out);
        assertTrue(out.contains("[Op] Existing player protection timers ended."), out);
        String timers = new String(Files.readAllBytes(dir.resolve("world/playertimers.json")), StandardCharsets.UTF_8);
        // The newcomer, whose first login came with protection on, keeps a pvpGraceUntil entry;
        // the operator, first seen with protection off, has none.
        assertTrue(timers.contains("\"name\": \"Newbie\",\n      \"pvpGraceUntil\""), timers);
        assertFalse(timers.contains("\"name\": \"Op\",\n      \"pvpGraceUntil\""), timers);
    }
}
