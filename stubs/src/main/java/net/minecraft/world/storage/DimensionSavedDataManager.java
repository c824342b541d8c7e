// Stand-in for Minecraft 1.16's DimensionSavedDataManager: saved data kept as <name>.dat in one folder.
package net.minecraft.world.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import host.Console;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.CompressedStreamTools;

public class DimensionSavedDataManager {
    private final Map<String, WorldSavedData> loaded = new LinkedHashMap<>();
    private final File folder;

    public DimensionSavedDataManager(File folder) { this.folder = folder; }

    private File file(String name) { return new File(folder, name + ".dat"); }

    /** getOrCreate */
    public <T extends WorldSavedData> T func_215752_a(Supplier<T> factory, String name) {
        T data = func_215753_b(factory, name);
        if (data != null) return data;
        data = factory.get();
        loaded.put(name, data);
        return data;
    }

    /** get: the loaded data, else read from its file; null when there is none or it cannot be read. */
    @SuppressWarnings("unchecked")
    public <T extends WorldSavedData> T func_215753_b(Supplier<T> factory, String name) {
        WorldSavedData data = loaded.get(name);
        if (data != null) return (T) data;
        File file = file(name);
        if (!file.exists()) return null;
        try {
            T read = factory.get();
            read.func_76184_a(CompressedStreamTools.func_244263_a(file).func_74775_l("data"));
            loaded.put(name, read);
            return read;
        } catch (IOException | RuntimeException unreadable) {
            Console.info("Error loading saved data: " + name + ": " + unreadable);
            return null;
        }
    }

    /** save: writes every changed entry. */
    public void func_212775_b() {
        for (Map.Entry<String, WorldSavedData> e : loaded.entrySet()) {
            if (!e.getValue().func_76188_b()) continue;
            // No DataVersion is written, which Minecraft stores beside data.
            CompoundNBT root = new CompoundNBT();
            root.func_218657_a("data", e.getValue().func_189551_b(new CompoundNBT()));
            try {
                folder.mkdirs();
                CompressedStreamTools.func_244264_a(root, file(e.getKey()));
            } catch (IOException failed) {
                // A failed write throws and ends the loop with this entry still dirty; Minecraft
                // logs the error, clears the flag and goes on.
                throw new UncheckedIOException(failed);
            }
            e.getValue().func_76186_a(false);
        }
    }
}
