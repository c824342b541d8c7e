package com.quaveren.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.WorldSavedData;

/** Named match maps and their saved bounds. Map names are lower-case words. */
public final class MapSavedData extends WorldSavedData {
    private static final String ID = "hfr_maps";

    private CompoundNBT maps = new CompoundNBT();

    public MapSavedData() {
        super(ID);
    }

    public static MapSavedData get(MinecraftServer server) {
        return SavedDataFiles.get(server, ID, MapSavedData::new);
    }

    /** Trimmed and lower-cased, so names match whatever case they are typed in. */
    public static String normalize(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    /** A copy of the map, or null when there is no map of that name. */
    public CompoundNBT map(String name) {
        String key = normalize(name);
        return maps.func_150297_b(key, 10) ? maps.func_74775_l(key).func_74737_b() : null;
    }

    public List<String> names() {
        return new ArrayList<>(maps.func_150296_c());
    }

    public void create(String name) {
        String key = normalize(name);
        if (!key.matches("[a-z0-9_-]{1,32}")) throw new IllegalArgumentException("Map names are 1-32 letters, digits, _ or -.");
        if (maps.func_74764_b(key)) throw new IllegalArgumentException("Map already exists: " + key);
        CompoundNBT map = new CompoundNBT();
        map.func_74757_a("voting", false);
        map.func_218657_a("bounds", new CompoundNBT());
        maps.func_218657_a(key, map);
        func_76185_a();
    }

    /** Saves new bounds only when the map still equals the copy the editor started from. */
    public void setBounds(String name, CompoundNBT expected, CompoundNBT bounds) {
        CompoundNBT current = map(name);
        if (current == null) throw new IllegalArgumentException("Unknown map: " + name);
        if (!current.equals(expected)) throw new IllegalStateException("The map changed since the editor opened; reopen it.");
        current.func_218657_a("bounds", bounds.func_74737_b());
        maps.func_218657_a(normalize(name), current);
        func_76185_a();
    }

    @Override
    public void func_76184_a(CompoundNBT nbt) {
        maps = nbt.func_74775_l("maps").func_74737_b();
    }

    @Override
    public CompoundNBT func_189551_b(CompoundNBT nbt) {
        nbt.func_218657_a("maps", maps.func_74737_b());
        return nbt;
    }
}
