/*
 * Runs the launcher with scripted /c commands and checks the replies, each tagged with the
 * receiving player's name in brackets. One test restarts on the same folder to show that
 * membership, rank and message of the day are read back from the saved world. The others cover
 * name and rank rules, disband cooldowns, an unreadable faction file, and invitations.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Faction membership through /c, kept in the world across a restart; the invitation policy. */
class MembershipTest {
    /**
     * "Red  Team" with two spaces becomes Red_Team, and Bob's application by the lowercase
     * red_team still finds it. Alice promotes Bob, sets a message of the day and lists comrades
     * before the run quits.
     */
    @Test
    void membershipCommandsAndRestart(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir,
            "join Alice", "join Bob",
            "as Alice", "/c create Red  Team", "/clowder",
            "as Bob", "/c apply red_team",
            "as Alice", "/c applicants", "/c accept Bob", "/c promote Bob", "/c motd Hold the line", "/c comrades",
            "as Bob", "/c");
        assertTrue(out.contains("[Alice] Created faction Red_Team."), out);
        assertTrue(out.contains("[Alice] Red_Team / OWNER"), out);
        assertTrue(out.contains("[Alice] Bob applied. Use /c accept or /c deny."), out);
        assertTrue(out.contains("[Bob] You joined Red_Team."), out);
        assertTrue(out.contains("[Alice] Alice, Bob"), out);
        assertTrue(out.contains("[Bob] Red_Team / OFFICER"), out);

        // A second run on the same folder: Bob's join shows the saved message. /c list still names
        // Red_Team, and after /c leave his /c finds no membership.
        out = Launch.run(dir, "join Bob", "/c list", "/c leave", "/c");
        assertTrue(out.contains("[Bob] Red_Team: Hold the line"), out);
        assertTrue(out.contains("[Bob] Red_Team"), out);
        assertTrue(out.contains("[Bob] No resolved faction membership"), out);
    }

    /**
     * Covers being in two factions, duplicate names in any case, an empty name, deny then kick,
     * rename by a non-member, the leader leaving, and disband confirmation. It then checks the
     * creation cooldowns that follow a disband.
     */
    @Test
    void namesRanksAndDisbandCooldowns(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir,
            "join Alice", "join Bob",
            "as Alice", "/c create Blue", "/c create Other",
            "as Bob", "/c create BLUE", "/c create \"\"", "/c apply Blue",
            "as Alice", "/c deny Bob", "/c kick Bob",
            "as Bob", "/c apply Blue", "/c rename Nope",
            "as Alice", "/c accept Bob", "/c leave", "/c disband wrong", "/c disband blue", "/c create Blue",
            "as Bob", "/c create Teal");
        assertTrue(out.contains("[Alice] You are already in a faction."), out);
        // BLUE is refused while Blue exists, so name comparison ignores case.
        assertTrue(out.contains("[Bob] This name is already taken."), out);
        assertTrue(out.contains("[Bob] Faction names must contain 1-80 printable characters."), out);
        // The deny already removed Bob's application, so the kick right after finds neither a
        // member nor an applicant.
        assertTrue(out.contains("[Alice] No matching member/application: Bob"), out);
        assertTrue(out.contains("[Bob] You are not in a resolved faction."), out);
        assertTrue(out.contains("[Alice] The leader must transfer ownership or disband; the leader cannot be removed."), out);
        // "/c disband wrong" only prompts for confirmation, while the lowercase "blue" is accepted
        // for Blue.
        assertTrue(out.contains("[Alice] Confirm with /c disband <your faction name>."), out);
        assertTrue(out.contains("[Alice] Faction Blue disbanded. Creation cooldowns: leader 7 days, members 3 days."), out);
        // 10080 minutes is 7 × 24 × 60, the leader's cooldown. Bob, a member at the disband, gets
        // 4320 = 3 × 24 × 60.
        assertTrue(out.contains("[Alice] Faction creation is blocked for 10080 minutes."), out);
        assertTrue(out.contains("[Bob] Faction creation is blocked for 4320 minutes."), out);
        assertFalse(out.contains("Created faction Teal"), out);
    }

    /**
     * Overwrites the saved faction file with unparseable text. The next start must report it and
     * leave the bytes untouched.
     */
    @Test
    void unreadableFactionDataIsNeverReplaced(@TempDir Path dir) throws Exception {
        Launch.run(dir, "join Alice", "/c create Blue");
        Path file = dir.resolve("world/data/hfr_factions.dat");
        Files.write(file, "garbage".getBytes(StandardCharsets.UTF_8));
        String out = Launch.run(dir, "join Alice", "/c list");
        assertTrue(out.contains("Cannot load hfr_factions.dat; preserve and repair the existing file before using Xenofactions."), out);
        // Reading the file after a run that joined and listed factions proves nothing was written
        // over it.
        assertEquals("garbage", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    /**
     * Carol is refused without an invitation, and Bob's second invite to Alice is rejected.
     * Carol's invite is withdrawn before she tries again, and Alice, now a plain member, can't
     * invite.
     */
    @Test
    void invitationsLetAPlayerJoin(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice", "join Bob", "join Carol", "as Bob", "/c create Reds", "as Carol", "/c join Reds",
            "as Bob", "/c invite Alice", "/c invite Alice", "/c invite Carol", "/c uninvite Carol", "as Alice", "/c join Reds",
            "/c invite Carol", "as Carol", "/c join Reds", "as Bob", "/c comrades");
        assertTrue(out.contains("[Carol] You need an invitation from this faction. Use /c apply to request membership."), out);
        assertTrue(out.contains("[Alice] Reds invited you. Use /c join Reds to join.") && out.contains("[Bob] That player already has an invitation from this faction."), out);
        assertTrue(out.contains("[Bob] Invitation for Carol withdrawn.") && out.contains("[Alice] You joined Reds."), out);
        assertTrue(out.contains("[Alice] Only officers and the leader may manage invitations."), out);
        // Two different positions for Carol's refusal show she was turned away both times. The
        // comrades list "Bob, Alice" confirms she never joined.
        assertTrue(out.indexOf("[Carol] You need an invitation") != out.lastIndexOf("[Carol] You need an invitation") && out.contains("[Bob] Bob, Alice"), out);
    }
}
