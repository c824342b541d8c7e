package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** O21: the client proxy binds the 1.7.10 tile renderers and registers the block renderers under their render ids. */
class RenderTest {
    @Test
    void clientProxyRegistersTheRenderers(@TempDir Path dir) throws Exception {
        String out = Launch.run(dir, "join Alice", "tick 3");
        assertTrue(out.contains("1.7.10 tile renderers: TileEntityFactionLeaderboard -> RenderFactionLeaderboard"), out);
        assertTrue(out.contains("1.7.10 block renderers: 10002 -> RenderPalisade, 10003 -> RenderWall, 10004 -> RenderBerliner, 10006 -> RenderSandbags"), out);
        assertTrue(out.contains("Alice joined the game."), out);
    }
}
