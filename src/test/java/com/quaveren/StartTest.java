/*
 * Checks what the launcher prints and writes at start: both mods loading, their registered blocks,
 * tile entities, menus, network channels, recipe conditions, key bindings, screens and commands,
 * and the config files created. The second test lets the game write hfr.cfg itself, edits one
 * setting, and restarts to show the edited value is read back.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Both mods load; the 1.16 one registers its content, network, condition and client parts, and both write their configs. */
class StartTest {
    @Test
    void startRegistersTheMod(@TempDir Path dir) throws Exception {
        // No lines are sent, so the run is only a start followed by the quit that Launch appends.
        String out = Launch.run(dir);
        assertTrue(out.contains("Loaded mod hfr (com.quaveren.main.Xenofactions)"), out);
        assertTrue(out.contains(" blocks: hfr:tile.clowder_flag, hfr:tile.uni_foundation, hfr:tile.asphalt, hfr:tile.tp_tent, hfr:tile.clowder_conquerer, hfr:tile.officer_chest, hfr:tile.faction_leaderboard"), out);
        assertTrue(out.contains("Registered 4 tile entity types: hfr:warp_tent, hfr:conquest_flag, hfr:officer_chest, hfr:city_center"), out);
        assertTrue(out.contains("Registered 2 menus: hfr:city_center, hfr:admin_editor"), out);
        assertTrue(out.contains("Network channels: [hfr:foundation]"), out);
        assertTrue(out.contains("Recipe conditions: [hfr:survival_recipes]"), out);
        assertTrue(out.contains("Key bindings: key.hfr.admineditor, key.hfr.bordervisuals"), out);
        assertTrue(out.contains("Screens: [hfr:admin_editor, hfr:city_center]"), out);
        // The command list is compared as one string, so adding, removing or reordering any
        // command fails this check.
        assertTrue(out.contains("Commands: msg, tell, w, say, me, c, clowder, xc, xmap, xmulti, xflags, xmute, xunmute, xignore, cc, stonedrop, xclowder, tdm"), out);
        assertTrue(out.contains("Xenofactions loaded 0 factions and 0 maps"), out);
        assertTrue(out.contains("Loaded 1.7.10 mod hfr (com.quaveren.main.MainRegistry)"), out);
        assertTrue(out.contains("1.7.10 commands: xclowder, xc, invsee"), out);
        assertTrue(out.contains("1.7.10 tile entities: hfr_clowder_cap, hfr_clowder_flag_big, ") && out.contains(" hfr_faction_leaderboard, "), out);
        assertTrue(Files.readAllLines(dir.resolve("config/xenofactions-foundation.toml")).contains("startingPrestige = 250.0"));
        assertTrue(Files.exists(dir.resolve("config/xenofactions-gameplay.toml")));
    }

    @Test
    void firstStartWritesHfrCfgWithEverySetting(@TempDir Path dir) throws Exception {
        // start writes no hfr.cfg beforehand, so the file checked is the one the game wrote.
        Launch.start(dir);
        Path cfg = dir.resolve("config/hfr.cfg");
        java.util.List<String> lines = Files.readAllLines(cfg);
        assertTrue(lines.contains("    # Add a red [Admin] before operators' chat names using the server operator check. Cosmetic only; grants no permissions.")
            && lines.contains("    B:enableAdminPrefix=true") && lines.contains("    I:maxTotalItems=-1") && lines.contains("        7|diamond"), lines.toString());
        // The file is the one to edit: the next start reads it back.
        Files.write(cfg, new String(Files.readAllBytes(cfg), "UTF-8").replace("B:enableAdminPrefix=true", "B:enableAdminPrefix=false").getBytes("UTF-8"));
        // run keeps the edited hfr.cfg, because firstStart writes one only when none exists.
        String out = Launch.run(dir, "join Op op", "/xc presence show");
        assertTrue(out.contains("[Op] Presence enableAdminPrefix = false"), out);
    }
}
