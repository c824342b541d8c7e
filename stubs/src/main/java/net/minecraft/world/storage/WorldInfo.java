// Stand-in for Minecraft 1.7.10's WorldInfo: the terrain type a save's level.dat names (Data.generatorName); the launcher's own worlds are flat.
package net.minecraft.world.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.world.WorldType;

public class WorldInfo {
    private final WorldType type;

    public WorldInfo(WorldType type) { this.type = type; }

    public static WorldInfo read(File folder) {
        File level = new File(folder, "level.dat");
        WorldType type = null;
        if (level.isFile()) {
            try (InputStream in = new FileInputStream(level)) {
                type = WorldType.func_77130_a(CompressedStreamTools.func_74796_a(in).func_74775_l("Data").func_74779_i("generatorName"));
            } catch (IOException e) { type = null; }
        }
        return new WorldInfo(type != null ? type : WorldType.field_77138_c);
    }

    /** getTerrainType */
    public WorldType func_76067_t() { return type; }
}
