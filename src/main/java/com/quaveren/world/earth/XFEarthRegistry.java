package com.quaveren.world.earth;

import com.quaveren.world.earth.geo.XFEarthGeoDataset;
import com.quaveren.world.earth.roads.XFEarthRoadState;

import java.security.MessageDigest;
import java.util.List;

import net.minecraft.entity.EnumCreatureType;
import net.minecraft.util.IProgressUpdate;
import net.minecraft.world.ChunkPosition;

import net.minecraft.world.World;
import net.minecraft.world.WorldType;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.IChunkProvider;

/**
 * The Earth world type ("earthmap", the generator name an installed map pack writes into
 * level.dat). A save whose overworld has this type and a valid profile is an adopted Earth world.
 * Its generator records every chunk it makes inside the profile as a native pristine baseline
 * (the fingerprint of its sections and biomes), which road and feature imports require.
 */
public final class XFEarthRegistry {
    public static final String NAME = "earthmap";
    private static WorldType type;

    private XFEarthRegistry() {}

    /** Registers the type once, at start. */
    public static synchronized void register() {
        if (type == null) type = new WorldType(NAME) {
            @Override public IChunkProvider getChunkGenerator(final World world, String options) {
                final IChunkProvider terrain = super.getChunkGenerator(world, options);
                return new IChunkProvider() {
                    @Override public boolean func_73149_a(int x, int z) { return world.func_72863_F().func_73149_a(x, z); }
                    @Override public Chunk func_73154_d(int x, int z) {
                        Chunk chunk = terrain.func_73154_d(x, z);
                        XFEarthProfile profile = XFEarthProfileLoader.forWorld(world);
                        if (profile == null || !profile.getBounds().containsChunk(x, z) || XFEarthRoadState.get(chunk) != null) return chunk;
                        MessageDigest digest = XFEarthRoadState.digest();
                        for (int i = 0; i < 16; i++) XFEarthRoadState.section(digest, chunk.func_76587_i()[i]);
                        digest.update(chunk.func_76605_m());
                        XFEarthRoadState.prepared(chunk, XFEarthRoadState.finish(digest), XFEarthGeoDataset.profileIdentity(profile), "");
                        chunk.func_76630_e();
                        return chunk;
                    }
                    @Override public Chunk func_73158_c(int x, int z) { return func_73154_d(x, z); }
                    @Override public void func_73153_a(IChunkProvider provider, int x, int z) { terrain.func_73153_a(provider, x, z); }
                    @Override public boolean func_73151_a(boolean all, IProgressUpdate progress) { return terrain.func_73151_a(all, progress); }
                    @Override public boolean func_73156_b() { return terrain.func_73156_b(); }
                    @Override public boolean func_73157_c() { return terrain.func_73157_c(); }
                    @Override public String func_73148_d() { return terrain.func_73148_d(); }
                    @Override public List func_73155_a(EnumCreatureType kind, int x, int y, int z) { return terrain.func_73155_a(kind, x, y, z); }
                    @Override public ChunkPosition func_147416_a(World w, String name, int x, int y, int z) { return terrain.func_147416_a(w, name, x, y, z); }
                    @Override public int func_73152_e() { return terrain.func_73152_e(); }
                    @Override public void func_82695_e(int x, int z) { terrain.func_82695_e(x, z); }
                    @Override public void func_104112_b() { terrain.func_104112_b(); }
                };
            }
            /** The create-world screen's Customize opens the variant chooser, which writes the pack into the generator options. */
            @Override public boolean isCustomizable() { return true; }
            @cpw.mods.fml.relauncher.SideOnly(cpw.mods.fml.relauncher.Side.CLIENT)
            @Override public void onCustomizeButton(net.minecraft.client.Minecraft mc, net.minecraft.client.gui.GuiCreateWorld gui) {
                mc.func_147108_a(new com.quaveren.client.earth.GuiXFEarthCustomize(gui));
            }
        };
    }

    public static boolean isRegistered() { return type != null; }
    public static WorldType get() { return type; }
}
