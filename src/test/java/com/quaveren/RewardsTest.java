package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** O9: chat reward phrases, their administration and /xrewards collect. */
class RewardsTest {
    @Test
    void chatRewardIsAdministeredAndCollected(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Op op", "join Bob", "as Op", "give minecraft:diamond 3", "/xc chatreward create gift Hello World",
            "/xc chatreward addheld gift", "/xc chatreward enable gift", "/xc chatreward list", "/xc chatreward set gift repeatable maybe",
            "/xc chatreward reset gift", "as Bob", "/xrewards collect");
        assertTrue(out.contains("[Op] gift: \"Hello World\" (enabled, 1 rewards, redeemed 0 times)"), out);
        assertTrue(out.contains("[Op] Invalid chat reward change: use true or false"), out);
        assertTrue(out.contains("[Op] Usage: /xc chatreward reset <id> confirm"), out);
        assertTrue(out.contains("[Bob] You have no chat rewards waiting."), out);
        String saved = new String(Files.readAllBytes(dir.resolve("config/xenofactions-chat-rewards.json")), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"item\": \"minecraft:diamond\"") && saved.contains("\"count\": 3"), saved);
    }
}
