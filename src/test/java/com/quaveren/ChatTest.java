/*
 * Runs one long script in which three players take turns through as steps, then checks which
 * player received which line. Afterwards it reads the ignore and mute lists that the run left in
 * the world folder.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Chat modes, faction chat, ignoring, muting, the filtering of msg and say, and the operators' [Admin] prefix. */
class ChatTest {
    @Test
    void chatModesIgnoresAndMutes(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice op", "join Bob", "join Carol",
            "as Alice", "/cc", "/c create Blue", "chat hello all", "/cc faction", "chat secret plan", "/cc bogus", "/cc public",
            "as Bob", "/xignore Alice", "as Alice", "chat can you hear me", "/msg Bob hi bob", "/tell Carol hi carol", "/say announcement",
            "/xmute Carol 60 spam", "/xmute Carol abc", "as Carol", "chat let me talk", "/msg Alice please",
            "as Alice", "/xunmute Carol", "as Carol", "chat thanks", "as Alice", "/xc presence set enableAdminPrefix false", "chat plain words");
        assertTrue(out.contains("[Alice] You are not in a faction; chat reset to public."), out);
        // Bob receives Alice's public line with her faction header and the [Admin] prefix.
        assertTrue(out.contains("[Bob] [ Blue - Tribe Leader ]") && out.contains("[Bob] [Admin] Alice: hello all"), out);
        assertTrue(out.contains("[Alice] <Leader> [Alice] secret plan"), out);
        // Faction chat reaches only members: Alice sees her own line and Bob, who is outside Blue,
        // sees nothing.
        assertFalse(out.contains("[Bob] <Leader>"), out);
        assertTrue(out.contains("[Alice] Use public, faction, alliance, mute or unmute."), out);
        assertTrue(out.contains("[Bob] Ignoring Alice."), out);
        assertFalse(out.contains("[Bob] [Admin] Alice: can you hear me"), out);
        assertTrue(out.contains("[Carol] [Admin] Alice: can you hear me"), out);
        // Bob's ignore blocks both Alice's public chat and her /msg to him, while her /tell to
        // Carol still arrives.
        assertTrue(out.contains("[Alice] That player is ignoring you."), out);
        assertTrue(out.contains("[Carol] Alice whispers to you: hi carol"), out);
        // /say reaches Carol but not Bob, who is ignoring Alice.
        assertTrue(out.contains("[Carol] <Alice> announcement") && !out.contains("[Bob] <Alice> announcement"), out);
        assertTrue(out.contains("[Alice] Carol muted for 60 seconds."), out);
        assertTrue(out.contains("[Alice] Use seconds or perm."), out);
        assertTrue(out.contains("[Carol] You are muted for"), out);
        // While muted, Carol gets the mute notice and her chat does not reach Bob. After /xunmute
        // her "thanks" reaches him, and once the admin prefix is turned off Alice's line carries
        // no [Admin].
        assertFalse(out.contains("let me talk\n") && out.contains("[Bob] Carol: let me talk"), out);
        assertTrue(out.contains("[Bob] Carol: thanks") && out.contains("[Carol] Alice: plain words"), out);
        // After the run the ignore list still holds an entry, and the mute list is an empty JSON
        // object because Carol was unmuted.
        assertTrue(new String(Files.readAllBytes(dir.resolve("world/ignorelist.json")), "UTF-8").contains("\": ["));
        assertTrue(new String(Files.readAllBytes(dir.resolve("world/mutelist.json")), "UTF-8").trim().equals("{}"));
    }
}
