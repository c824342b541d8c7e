// Stand-in for Minecraft 1.7.10's MapStorage: a world's named saved data, written to data/<name>.dat (gzip, content under "data") when the world saves.
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldSavedData;

public class MapStorage {
    private final Map<String, WorldSavedData> loaded = new LinkedHashMap<>();
    private final ISaveHandler save;

    public MapStorage(ISaveHandler save) { this.save = save; }

    /** setData */
    public void func_75745_a(String name, WorldSavedData data) { loaded.put(name, data); }

    /** saveAllData: the data marked dirty. */
    public void func_75744_a() throws IOException {
        for (WorldSavedData data : loaded.values()) {
            if (!data.func_76188_b()) continue;
            NBTTagCompound content = new NBTTagCompound(), root = new NBTTagCompound();
            data.func_76187_b(content);
            root.func_74782_a("data", content);
            File dir = new File(save.func_75765_b(), "data");
            dir.mkdirs();
            try (java.io.OutputStream out = new java.io.FileOutputStream(new File(dir, data.field_76190_i + ".dat"))) { CompressedStreamTools.func_74799_a(root, out); }
            data.func_76186_a(false);
        }
    }
}
