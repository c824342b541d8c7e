/*
 * One scripted session administers a chat reward. The operator builds it from a phrase and three
 * held diamonds, enables it, and tries an invalid setting and an unconfirmed reset. A muted player
 * is refused, and Bob redeems by typing the phrase with different case and spacing. The replies,
 * Bob's inventory and the saved JSON are checked.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A chat reward phrase typed in chat (through the chat mixin), its administration and /xrewards collect. */
class RewardsTest {
    @Test
    void chatRewardIsAdministeredAndCollected(@TempDir Path dir) throws Exception {
        // Bob's /xrewards collect comes before any redemption, so it reports nothing waiting. The
        // delivery line must follow the redemption, and his repeat is refused.
        String out = Launch.run(dir, "join Op op", "join Bob", "as Op", "give minecraft:diamond 3", "/xc chatreward create gift Hello World",
            "/xc chatreward addheld gift", "/xc chatreward enable gift", "/xc chatreward list", "/xc chatreward set gift repeatable maybe",
            "/xc chatreward reset gift", "join Carl", "as Op", "/xmute Carl perm", "as Carl", "chat hello world", "tick 2",
            "as Bob", "/xrewards collect", "chat  Hello WORLD ", "tick 2", "chat hello world", "tick 2", "inv");
        assertTrue(out.contains("[Op] gift: \"Hello World\" (enabled, 1 rewards, redeemed 0 times)"), out);
        assertTrue(out.contains("[Op] Invalid chat reward change: use true or false"), out);
        assertTrue(out.contains("[Op] Usage: /xc chatreward reset <id> confirm"), out);
        assertTrue(out.contains("[Bob] You have no chat rewards waiting."), out);
        assertTrue(out.contains("[Carl] You are muted and cannot redeem chat rewards."), out);
        int redeemed = out.indexOf("[Bob] Chat reward redeemed!");
        assertTrue(redeemed > 0 && out.indexOf("[Bob] Your chat rewards were delivered.") > redeemed, out);
        assertTrue(out.indexOf("[Bob] You have already redeemed that chat reward.") > redeemed && out.contains("  slot 0: 3 minecraft:diamond"), out);
        // Neither "Bob: " nor the typed "Hello WORLD" is printed, so the phrase is taken without
        // being broadcast.
        assertTrue(!out.contains("Bob: ") && !out.contains("Hello WORLD"), out);
        String saved = new String(Files.readAllBytes(dir.resolve("config/xenofactions-chat-rewards.json")), StandardCharsets.UTF_8);
        assertTrue(saved.contains("\"item\": \"minecraft:diamond\"") && saved.contains("\"count\": 3"), saved);
    }
}
