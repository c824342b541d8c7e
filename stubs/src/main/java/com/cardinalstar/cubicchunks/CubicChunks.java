// Stand-in for the Cubic Chunks mod (another mod), with the libraries it needs (GTNHLib, RegionLib) as their mod ids and versions;
// a world is cubic when its level.dat says so (Data.isCubicWorld).
package com.cardinalstar.cubicchunks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import cpw.mods.fml.common.Mod;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

@Mod(modid = "cubicchunks", version = "v0.1.23-alpha-pre")
public class CubicChunks {
    @Mod(modid = "gtnhlib", version = "0.11.51") public static class GTNHLib {}
    @Mod(modid = "RegionLib", version = "v0.1.0-GTNH") public static class RegionLib {}

    public static boolean isCubic(World world) { return data(world.func_72860_G().func_75765_b(), "level.dat").func_74775_l("Data").func_74767_n("isCubicWorld"); }

    /** The gzip NBT file of the save, empty when absent or unreadable. */
    public static NBTTagCompound data(File save, String path) {
        File file = new File(save, path);
        if (!file.isFile()) return new NBTTagCompound();
        try (InputStream in = new FileInputStream(file)) { return CompressedStreamTools.func_74796_a(in); } catch (IOException e) { return new NBTTagCompound(); }
    }
}
