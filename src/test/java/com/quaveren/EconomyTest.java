/*
 * Runs the faction economy and settings commands through Launch.run and checks the output text.
 * One test exercises deposits, balance, territory permissions, colour, flag and build grace in a
 * single script. The other writes a gameplay config with a prestige delay of 1.0 and checks that
 * the balance grows across four ticks.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Balance, deposits, territory permissions, colour and flag, build grace, and the economy tick. */
class EconomyTest {
    @Test
    void economyAndSettings(@TempDir Path dir) throws Exception {
        // Forty province points are given but 64 are asked for, and the reply shows 40 deposited;
        // deposit 0 fails the integer argument's minimum of 1.
        String out = Launch.run(dir, "join Alice", "/c create Blue", "give hfr:item.province_point 40",
            "/c deposit 64", "/c deposit 0", "/c balance", "inv",
            "/c permissions ally build true", "/c permissions neutral fly true", "/c permissions",
            "/c color 00ff00", "/c color green", "/c flag ussr", "/c flag 3", "/c listflags", "/c gracebuild");
        assertTrue(out.contains("[Alice] Deposited 40 prestige."), out);
        assertTrue(out.contains("Integer must not be less than 1"), out);
        assertTrue(out.contains("[Alice] Prestige 290.0 | generation 25.0/h"), out);
        // After the deposit the inventory listing must show no province points and nothing in slot
        // 0.
        assertTrue(!out.contains("hfr:item.province_point {") && !out.contains("slot 0: "), out);
        assertTrue(out.contains("[Alice] Faction flag updated."), out);
        assertTrue(out.contains("[Alice] Territory permission updated."), out);
        assertTrue(out.contains("Ally BUILD=true"), out);
        assertTrue(out.contains("[Alice] Faction color updated."), out);
        assertTrue(out.contains("[Alice] Use six hexadecimal color digits."), out);
        assertTrue(out.contains("[Alice] Use tri, vtri, bcross, wcross, julia, ussr or asterisk."), out);
        assertTrue(out.contains("[Alice] Build grace needs a capital home and no active war."), out);
    }

    @Test
    void economyTickPaysGeneration(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // prestigeDelay = 1.0 is written before the run, and four ticks must then raise the
        // balance by at least 50.
        Files.write(dir.resolve("config/xenofactions-gameplay.toml"), "[prestige]\nprestigeDelay = 1.0\n".getBytes(StandardCharsets.UTF_8));
        String out = Launch.run(dir, "join Alice", "/c create Blue", "/c balance", "tick 4", "/c balance");
        // The first match is the balance before the ticks and the second the balance after.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[Alice\\] Prestige (\\d+)\\.0 \\|").matcher(out);
        assertTrue(m.find(), out);
        int before = Integer.parseInt(m.group(1));
        assertTrue(m.find() && Integer.parseInt(m.group(1)) >= before + 50, out);
        // The config line must still be there, unchanged, after the run.
        assertTrue(Files.readAllLines(dir.resolve("config/xenofactions-gameplay.toml")).contains("prestigeDelay = 1.0"));
    }
}
