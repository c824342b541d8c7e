/*
 * One test runs the launcher and reads the renderer registrations it prints. The rest call the
 * client classes directly in the test process, covering OBJ parsing through GpuModelManager's
 * private readObj, vertex arrays of the built-in models, the border particle queue's limits, each
 * tile kind's render bounds from ModelBounds, and how PreparedClaims picks the cells and labels a
 * map view touches. All the direct tests share one vertex layout of 10 floats per vertex, which
 * the length checks rely on.
 */
package com.quaveren;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.quaveren.client.journeymap.ClientBorderParticles;
import com.quaveren.client.journeymap.ClientClaimOverlayCache;
import com.quaveren.client.journeymap.PreparedClaims;
import com.quaveren.client.render.GpuModelManager;
import com.quaveren.blocks.ModBlocks;
import com.quaveren.clowder.ClaimOverlayData;
import com.quaveren.client.render.GpuTmtModels;
import com.quaveren.client.render.ModelBounds;
import com.quaveren.tileentity.clowder.TileEntityCap;
import com.quaveren.tileentity.clowder.TileEntityConquerer;
import com.quaveren.tileentity.clowder.TileEntityFactionDecoration;
import com.quaveren.tileentity.clowder.TileEntityFlag;
import com.quaveren.tileentity.machine.TileEntityMachineGrainmill;
import com.quaveren.tileentity.prop.TileEntityProp;
import com.quaveren.tileentity.prop.TileEntityStatue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.server.ServerWorld;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's renderers are registered, and what they draw from is prepared without a GL context. */
class RenderTest {
    @Test
    void clientProxyRegistersTheRenderers(@TempDir Path dir) throws Exception {
        // Only the registrations printed at start and a successful join are checked. Three ticks
        // run after the join.
        String out = Launch.run(dir, "join Alice", "tick 3");
        assertTrue(out.contains("1.7.10 tile renderers: TileEntityFactionLeaderboard -> RenderFactionLeaderboard, TileEntityFactionDecoration -> RenderFactionDecoration, TileEntityWallImage -> RenderWallImage, TileEntityProp -> RenderProp, TileEntityStatue -> RenderProp"), out);
        assertTrue(out.contains("1.7.10 block renderers: 10002 -> RenderPalisade, 10003 -> RenderWall, 10004 -> RenderBerliner, 10006 -> RenderSandbags"), out);
        assertTrue(out.contains("Alice joined the game."), out);
    }

    /**
     * Calls the private static readObj by reflection, with false for its boolean argument. It
     * returns vertex arrays keyed by group name.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, float[]> readObj(String path) throws Throwable {
        Method read = GpuModelManager.class.getDeclaredMethod("readObj", ResourceLocation.class, boolean.class);
        read.setAccessible(true);
        try {
            return (Map<String, float[]>) read.invoke(null, new ResourceLocation("hfr", path), false);
        } catch (InvocationTargetException e) {
            // Reflection wraps whatever readObj throws, so the cause is rethrown to let tests
            // assert on the real IOException.
            throw e.getCause();
        }
    }

    /** A quad splits into two triangles along 0-2, negative indices count from the end, V is flipped and the face normal fills in. */
    @Test
    void objFacesBecomeTrianglesOfTheirGroup() throws Throwable {
        float[] pole = readObj("models/test_quad.obj").get("Pole");
        // A quad becomes two triangles of three vertices at 10 floats each: 2 × 3 × 10 = 60.
        assertEquals(60, pole.length);
        assertArrayEquals(new float[] { 0, 0, 0, 0.0005F, 0.7505F, 0, 1, 0, 0, 1 }, Arrays.copyOfRange(pole, 0, 10), 1e-6F);
        // Floats 40 and 50 begin the fifth and sixth vertices, both in the second triangle, at
        // positions (1, 1, 0) and (0, 1, 0).
        assertArrayEquals(new float[] { 1, 1, 0 }, Arrays.copyOfRange(pole, 40, 43));
        assertArrayEquals(new float[] { 0, 1, 0 }, Arrays.copyOfRange(pole, 50, 53));
        IOException zero = assertThrows(IOException.class, () -> readObj("models/test_zero.obj"));
        assertEquals("hfr:models/test_zero.obj:4: OBJ index zero", zero.getMessage());
    }

    /** The placeholder mill splits into body and rotor, the rotor kept about its shared pivot; hesco and tent are one body. */
    @Test
    void tmtModelsBecomeRetainedParts() {
        Map<String, float[]> mill = GpuTmtModels.mill();
        // The key order is asserted, so the map must keep Body before Rotor.
        assertEquals(Arrays.asList("Body", "Rotor"), Arrays.asList(mill.keySet().toArray()));
        float[] rotor = mill.get("Rotor");
        // 4 boxes × 6 faces × 2 triangles × 3 vertices × 10 floats = 1440 floats. By the same
        // count, the body's 37 boxes give 13320 and the tent's 2 boxes give 720.
        assertEquals(4 * 6 * 2 * 3 * 10, rotor.length);
        float top = 0;
        // Every tenth float from index 1 is a vertex's y, so this finds the rotor's farthest reach
        // in y from its pivot: 2.5.
        for (int i = 0; i < rotor.length; i += 10) top = Math.max(top, Math.abs(rotor[i + 1]));
        assertEquals(2.5F, top, 1e-5F);
        assertEquals(37 * 6 * 2 * 3 * 10, mill.get("Body").length);
        assertEquals(Arrays.asList("Body"), Arrays.asList(GpuTmtModels.hesco().keySet().toArray()));
        assertEquals(2 * 6 * 2 * 3 * 10, GpuTmtModels.tent().get("Body").length);
    }

    /** Border segments: only straight ones up to 128 blocks are queued, at most 128 of them, and a tick spawns at most 96 sparks. */
    @Test
    void borderParticleQueueKeepsItsLimits(@TempDir Path dir) {
        Minecraft mc = Minecraft.func_71410_x();
        ClientWorld world = new ClientWorld(new ServerWorld(null, World.field_234918_g_, dir.toFile()));
        mc.field_71441_e = world;
        mc.field_71439_g = new EntityClientPlayerMP(world, new GameProfile(UUID.randomUUID(), "Alice"), null);
        // Chunks -1 to 1 in x and z are reported loaded before anything is queued.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) ClientBorderParticles.loaded(new Chunk(world, x, z));
        // spawned is zeroed so the next assertion counts only that tick's sparks.
        mc.field_71452_i.spawned = 0;
        ClientBorderParticles.beginTick();
        // Segments run from (x0, z0) to (x1, z1). (0, 0)-(5, 5) is diagonal and (0, 0)-(0, 129) is
        // 129 long, so neither is queued. Only the loop's 50 straight six-block segments yield
        // sparks.
        ClientBorderParticles.enqueue(world, 0, 0, 5, 5, 0xFF0000);
        ClientBorderParticles.enqueue(world, 0, 0, 0, 129, 0xFF0000);
        for (int i = 0; i < 50; i++) ClientBorderParticles.enqueue(world, i % 16, 0, i % 16, 6, 0xFF0000);
        ClientBorderParticles.endTick();
        assertEquals(50, mc.field_71452_i.spawned);
        mc.field_71452_i.spawned = 0;
        ClientBorderParticles.beginTick();
        // 200 segments exceed the 128-entry queue, and the tick spawns only its cap of 96.
        for (int i = 0; i < 200; i++) ClientBorderParticles.enqueue(world, i % 16, 0, i % 16, 6, 0x00FF00);
        ClientBorderParticles.endTick();
        assertEquals(96, mc.field_71452_i.spawned);
        // spawned isn't reset here, so 128 means the tick with nothing new spawned the 32 still
        // queued: 96 + 32.
        ClientBorderParticles.beginTick();
        ClientBorderParticles.endTick();
        assertEquals(128, mc.field_71452_i.spawned);
    }

    /**
     * Puts the given block and meta at 0 64 0 and the tile at the same position. Returns the box
     * as min x, y, z, then max x, y, z.
     */
    private static double[] bounds(World world, TileEntity tile, Block block, int meta) {
        world.func_147465_d(0, 64, 0, block, meta, 3);
        tile.func_226984_a_(world, new BlockPos(0, 64, 0));
        AxisAlignedBB box = ModelBounds.forTile(tile);
        return new double[] { box.field_72340_a, box.field_72338_b, box.field_72339_c, box.field_72336_d, box.field_72337_e, box.field_72334_f };
    }

    /**
     * Each tile kind's render bounds: its model's box (here the box a model keeps when no GL context
     * takes its geometry) turned and moved as its renderer draws it, flags reaching over their column.
     */
    @Test
    void modelBoundsFollowEachTileKind(@TempDir Path dir) {
        World world = new ServerWorld(null, World.field_234918_g_, dir.toFile());
        Block plain = new Block(Material.field_151576_e) {};
        ModBlocks.hesco_block = new Block(Material.field_151576_e) {};
        ModBlocks.statue = new Block(Material.field_151576_e) {};
        // e = 0.002 pads boxes taken from a model. The prop on a plain block and the decoration
        // come back as the bare unit cube.
        double e = 0.002;
        // The same TileEntityProp gets a padded box on hesco_block but the bare cube on a plain
        // block, so its bounds depend on the block holding it.
        assertArrayEquals(new double[] { -e, 64 - e, -e, 1 + e, 65 + e, 1 + e }, bounds(world, new TileEntityProp(), ModBlocks.hesco_block, 13), 1e-9);
        assertArrayEquals(new double[] { 0, 64, 0, 1, 65, 1 }, bounds(world, new TileEntityProp(), plain, 12), 1e-9);
        // The statue turns 90 more than its facing (here 90) and sits 3/16 toward its back.
        assertArrayEquals(new double[] { -e, 64 - e, -0.1875 - e, 1 + e, 65 + e, 0.8125 + e }, bounds(world, new TileEntityStatue(), ModBlocks.statue, 12), 1e-9);
        assertArrayEquals(new double[] { -e, 64 - e, -e, 1 + e, 65 + e, 1 + e }, bounds(world, new TileEntityCap(), plain, 0), 1e-9);
        // The mill holds its rotor's circle about y 5.21875, 1.625 in front of the block.
        assertArrayEquals(new double[] { 0.5 - e, 64 - e, -1.125 - e, 0.5 + e, 69.21875 + e, 0.5 + e }, bounds(world, new TileEntityMachineGrainmill(), plain, 12), 1e-9);
        // The flag spans the whole column, y 0 to 256, although the tile sits at y 64.
        assertArrayEquals(new double[] { -e, 0, -e, 1 + e, 256, 1 + e }, bounds(world, new TileEntityFlag(null) {}, plain, 0), 1e-9);
        // The conqueror reaches two blocks past its cell on each side, -2 to 3, and from just
        // under y 60 up to 325.
        assertArrayEquals(new double[] { -2, 60 - e, -2, 3, 325, 3 }, bounds(world, new TileEntityConquerer(null) {}, plain, 0), 1e-9);
        assertArrayEquals(new double[] { 0, 64, 0, 1, 65, 1 }, bounds(world, new TileEntityFactionDecoration(), plain, 2), 1e-9);
    }

    /**
     * Covers chunks x0 to x1 and z0 to z1 inclusive. Only the bounds are set.
     */
    private static ClientClaimOverlayCache.TerritoryGroup group(int x0, int z0, int x1, int z1) {
        ClientClaimOverlayCache.TerritoryGroup g = new ClientClaimOverlayCache.TerritoryGroup();
        g.minChunkX = x0; g.minChunkZ = z0; g.maxChunkX = x1; g.maxChunkZ = z1;
        return g;
    }

    /** A map view selects the claim cells and group labels its box touches; each cell knows which of its sides border another group. */
    @Test
    void preparedClaimsSelectWhatAViewTouches() {
        List<ClaimOverlayData.Claim> claims = new ArrayList<>();
        Map<Long, ClaimOverlayData.Claim> lookup = new HashMap<>();
        for (int x = 0; x <= 6; x++) for (int z = 0; z < 6; z++) {
            // Column x = 6 keeps only z = 0, making Blue a single chunk east of Red's 6 × 6
            // square.
            if (x == 6 && z > 0) continue;
            ClaimOverlayData.Claim claim = new ClaimOverlayData.Claim(x, z, 0xFF0000, x < 6 ? "Red" : "Blue", x < 6 ? "red" : "blue");
            claims.add(claim);
            lookup.put(ClaimOverlayData.chunkKey(x, z), claim);
        }
        ClientClaimOverlayCache.TerritoryGroup red = group(0, 0, 5, 5), blue = group(6, 0, 6, 0);
        PreparedClaims prepared = new PreparedClaims(claims, lookup, Arrays.asList(red, blue));
        // Cells follow the claims' order, x outer and z inner, so index 30 is chunk (5, 0). Its
        // north has no claim and its east is Blue. Chunk (2, 2) at index 14 is surrounded by Red
        // and has no edges.
        assertEquals(PreparedClaims.NORTH | PreparedClaims.EAST, prepared.cells.get(5 * 6).edges);
        assertEquals(0, prepared.cells.get(2 * 6 + 2).edges);

        // Territory coordinate 2 spans blocks 31 to 46, so a view at block 31 also touches the cells of coordinate 1, which end there.
        List<PreparedClaims.Cell> visible = new ArrayList<>();
        List<PreparedClaims.Group> labels = new ArrayList<>();
        // Every bound of the box is block 31, which touches the four cells around that corner and
        // only Red's label.
        prepared.select(31, 31, 31, 31, visible, labels);
        List<String> cells = new ArrayList<>();
        for (PreparedClaims.Cell cell : visible) cells.add(cell.claim.chunkX + "," + cell.claim.chunkZ);
        // Sorting keeps the check independent of the order select adds cells.
        cells.sort(null);
        assertEquals(Arrays.asList("1,1", "1,2", "2,1", "2,2"), cells);
        assertEquals(1, labels.size());
        assertTrue(labels.get(0).group == red);
        // visible still held four cells, so coming back empty shows select clears it. A null label
        // list is accepted.
        prepared.select(200, 200, 300, 300, visible, null);
        assertTrue(visible.isEmpty());
    }
}
