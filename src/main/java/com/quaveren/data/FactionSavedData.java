package com.quaveren.data;

import com.quaveren.server.FactionService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.WorldSavedData;

/**
 * The world's factions and territory in their flat legacy layout: faction records stored as
 * "<index>_<field>" beside clowderCount, territory plots beside territory_count. Every change is a
 * whole new root that replaces the stored one only when it still matches what the editor read.
 */
public final class FactionSavedData extends WorldSavedData {
    private static final String ID = "hfr_factions";

    private MinecraftServer server;
    private CompoundNBT root = empty();
    private long revision;

    public FactionSavedData() {
        super(ID);
    }

    public static FactionSavedData get(MinecraftServer server) {
        FactionSavedData data = SavedDataFiles.get(server, ID, FactionSavedData::new);
        data.server = server;
        return data;
    }

    private static CompoundNBT empty() {
        CompoundNBT root = new CompoundNBT();
        root.func_74768_a("clowderCount", 0);
        root.func_74768_a("territory_count", 0);
        return root;
    }

    /** A copy of the whole root; callers edit the copy and hand it to edit. */
    public CompoundNBT snapshot() {
        return root.func_74737_b();
    }

    /** Changes on every accepted edit. */
    public long revision() {
        return revision;
    }

    /**
     * Replaces the root with next when the stored root still equals expected and next is valid.
     * Anything thrown leaves the stored root as it was.
     */
    public void edit(CompoundNBT expected, CompoundNBT next) {
        prepareEdit();
        if (!root.equals(expected)) throw new IllegalStateException("Faction data changed during this operation; nothing was saved.");
        FactionService.validate(next);
        root = next.func_74737_b();
        revision++;
        func_76185_a();
    }

    /**
     * Runs before the first change of a file written by an earlier version and before outside
     * effects that must not happen without a save: keeps a one-time backup of the existing file,
     * and refuses the edit when that backup cannot be made.
     */
    public void prepareEdit() {
        if (server == null) throw new IllegalStateException("Faction data is not bound to a server.");
        Path file = SavedDataFiles.path(server, ID);
        Path backup = file.resolveSibling(ID + ".dat.migration-1.16.5.bak");
        try {
            if (Files.exists(file) && !Files.exists(backup)) Files.copy(file, backup);
        } catch (IOException e) {
            throw new IllegalStateException("Faction data was not changed: " + e.getMessage(), e);
        }
    }

    public List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < root.func_74762_e("clowderCount"); i++) names.add(root.func_74779_i(i + "_name"));
        return names;
    }

    public String describe(String name) {
        String wanted = FactionService.canonical(name).toLowerCase(Locale.ROOT);
        for (int i = 0; i < root.func_74762_e("clowderCount"); i++) {
            if (!FactionService.canonical(root.func_74779_i(i + "_name")).toLowerCase(Locale.ROOT).equals(wanted)) continue;
            return root.func_74779_i(i + "_name") + ": " + root.func_74779_i(i + "_motd")
                + "\nLeader: " + root.func_74779_i(i + "_leader") + " | members: " + root.func_74762_e(i + "_members")
                + "\nPrestige: " + root.func_74760_g(i + "_prestige");
        }
        throw new IllegalArgumentException("Unknown faction: " + name);
    }

    /** One line per city: name, level, owner and center. */
    public Iterable<String> cities() {
        Map<String, String> lines = new LinkedHashMap<>();
        for (Map.Entry<TerritoryKey, TerritoryRecord> e : TerritoryRecord.read(root, owner -> "").entrySet()) {
            TerritoryRecord r = e.getValue();
            if (!r.city()) continue;
            lines.putIfAbsent(r.cityId, r.name + " (" + CityLevel.at(r.level).display + ") - " + r.legacyOwner + " at "
                + e.getKey().dimension + ": " + r.center.func_177958_n() + ", " + r.center.func_177956_o() + ", " + r.center.func_177952_p());
        }
        return lines.values();
    }

    /** A stored root that does not validate is refused, so the file is never replaced by empty data. */
    @Override
    public void func_76184_a(CompoundNBT nbt) {
        CompoundNBT read = nbt.func_74737_b();
        if (!read.func_74764_b("clowderCount")) read.func_74768_a("clowderCount", 0);
        FactionService.validate(read);
        root = read;
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        for (String key : root.func_150296_c()) nbt.func_218657_a(key, root.func_74781_a(key).func_74737_b());
        return nbt;
    }
}
