/*
 * Keeps per-player deadlines, in milliseconds since the epoch, in one JSON object loaded from
 * playertimers.json. The object has a "players" section keyed by UUID string and a "fallback"
 * section keyed by lower-cased name. login stamps grace deadlines, disband writes creation
 * cooldowns, and migrateFallback later moves a name-keyed cooldown onto the player's UUID. The
 * reads grace and cooldown return 0 when nothing is stored. Every method that changes the object
 * ends with save(), which rewrites the whole file through a temporary sibling.
 */
package com.quaveren.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaveren.config.FoundationConfig;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.FolderName;

/**
 * Per-player deadlines in milliseconds, kept in <world>/playertimers.json: new-player PvP grace and
 * the legacy keep-inventory stamp, granted on a player's first login, and the faction creation
 * cooldown set when a faction disbands. Cooldowns of members known only by name wait under
 * "fallback" until that name logs in.
 */
public final class PlayerTimers {
    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * HOUR is 3,600,000 ms and DAY is 86,400,000 ms; a configured 48 hours becomes 48 × 3,600,000
     * = 172,800,000 ms after truncation to long.
     */
    private static final long HOUR = 3_600_000L;
    private static final long DAY = 24 * HOUR;

    private final Path file;
    /**
     * The root object, changed in place by every method and written out whole by save().
     */
    private JsonObject state = new JsonObject();

    /** A file that cannot be read is refused rather than replaced. */
    public PlayerTimers(MinecraftServer server) {
        // The path is fixed at construction, and save() always writes beside it.
        file = server.func_240776_a_(FolderName.field_237253_i_).resolve("playertimers.json");
        // Without a file the state starts empty, and the first save creates the file.
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                JsonElement read = new JsonParser().parse(reader);
                // A top-level array or primitive fails the same way as unparsable text.
                if (!read.isJsonObject()) throw new IllegalStateException("Expected an object in " + file.getFileName());
                state = read.getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                // Because construction fails, a damaged file is never overwritten by a later
                // save().
                throw new IllegalStateException("Cannot read " + file.getFileName() + "; repair it before using Xenofactions: " + e.getMessage(), e);
            }
        }
        // Creating both sections here means later lookups of them get an object; they reach disk
        // only with the next save.
        section("players");
        section("fallback");
    }

    /**
     * Returns Gson's deep copy, so changes to the result do not reach the element passed in.
     */
    public static JsonElement copyElement(JsonElement element) {
        return element.deepCopy();
    }

    /**
     * Fetches the named section, adding an empty one first when absent.
     */
    private JsonObject section(String name) {
        if (!state.has(name)) state.add(name, new JsonObject());
        return state.getAsJsonObject(name);
    }

    /**
     * Fetches the entry for the UUID's string form, creating an empty one that the next save
     * persists.
     */
    private JsonObject player(UUID id) {
        JsonObject players = section("players");
        if (!players.has(id.toString())) players.add(id.toString(), new JsonObject());
        return players.getAsJsonObject(id.toString());
    }

    /**
     * Returns 0 for a missing entry or key, so a player without a record reads as having no
     * deadline at all.
     */
    private static long time(JsonObject entry, String key) {
        return entry != null && entry.has(key) ? entry.get(key).getAsLong() : 0L;
    }

    /** Grace and the keep-inventory stamp go only to a player never seen before, and only when granted. */
    public void login(ServerPlayerEntity player, boolean grantGrace) {
        // This is computed before player() creates the entry; computed afterwards it would always
        // be false.
        boolean first = !section("players").has(player.func_110124_au().toString());
        JsonObject entry = player(player.func_110124_au());
        // The name is refreshed on each login so that clearCooldown can match the player's current
        // name.
        entry.addProperty("name", player.func_146103_bH().getName());
        // A returning player, or grantGrace false, keeps whatever stamps exist; with PVP_HOURS 48
        // a new player gets now + 172,800,000.
        if (first && grantGrace) {
            long now = System.currentTimeMillis();
            entry.addProperty("pvpGraceUntil", now + (long) (FoundationConfig.PVP_HOURS.get() * HOUR));
            entry.addProperty("keepInvUntil", now + (long) (FoundationConfig.KEEP_INVENTORY_HOURS.get() * HOUR));
        }
        save();
    }

    /**
     * An unknown UUID yields a null entry, which time() turns into 0; no entry is created.
     */
    public long grace(UUID player) {
        return time(section("players").getAsJsonObject(player.toString()), "pvpGraceUntil");
    }

    /**
     * This reads only the UUID entry, so a cooldown still waiting under "fallback" is not seen
     * until migrateFallback runs.
     */
    public long cooldown(ServerPlayerEntity player) {
        return time(section("players").getAsJsonObject(player.func_110124_au().toString()), "creationCooldownUntil");
    }

    /** Moves a cooldown stored under the player's name onto the player's UUID. */
    public void migrateFallback(ServerPlayerEntity player) {
        // The name is lower-cased with Locale.ROOT to match the keys disband writes.
        String name = player.func_146103_bH().getName().toLowerCase(Locale.ROOT);
        JsonObject fallback = section("fallback");
        if (!fallback.has(name)) return;
        JsonObject entry = player(player.func_110124_au());
        // Keeps the later deadline: a UUID value of 1,000 and a fallback value of 5,000 leave
        // 5,000.
        entry.addProperty("creationCooldownUntil", Math.max(time(entry, "creationCooldownUntil"), time(fallback.getAsJsonObject(name), "creationCooldownUntil")));
        fallback.remove(name);
        save();
    }

    /** The leader waits seven days before founding again, every other member three. */
    public void disband(List<CompoundNBT> members) {
        long now = System.currentTimeMillis();
        for (CompoundNBT member : members) {
            // The role must equal "OWNER" exactly to count as the leader, giving now +
            // 604,800,000; any other role gets now + 259,200,000.
            long until = now + ("OWNER".equals(member.func_74779_i("role")) ? 7 : 3) * DAY;
            JsonObject entry;
            // A member without a uuid is stored under the lower-cased lastKnownName, so members
            // sharing that name share one entry.
            if (member.func_74779_i("uuid").isEmpty()) {
                JsonObject fallback = section("fallback");
                String name = member.func_74779_i("lastKnownName").toLowerCase(Locale.ROOT);
                if (!fallback.has(name)) fallback.add(name, new JsonObject());
                entry = fallback.getAsJsonObject(name);
            } else {
                // A malformed uuid string makes UUID.fromString throw, ending the loop before
                // save().
                entry = player(UUID.fromString(member.func_74779_i("uuid")));
                entry.addProperty("name", member.func_74779_i("lastKnownName"));
            }
            // Math.max never shortens a longer cooldown that is already stored.
            entry.addProperty("creationCooldownUntil", Math.max(time(entry, "creationCooldownUntil"), until));
        }
        // One save covers all members.
        save();
    }

    /** Clears the cooldown of a player given by UUID, online name or last known name. */
    public String clearCooldown(MinecraftServer server, String player) {
        // The fallback section can match only by lower-cased name.
        boolean cleared = section("fallback").remove(player.toLowerCase(Locale.ROOT)) != null;
        ServerPlayerEntity online = server.func_184103_al().func_152612_a(player);
        for (Map.Entry<String, JsonElement> e : section("players").entrySet()) {
            JsonObject entry = e.getValue().getAsJsonObject();
            // An entry matches by its UUID key, by the UUID of the online player found, or by its
            // stored name, ignoring case; every matching entry is cleared.
            boolean same = e.getKey().equalsIgnoreCase(player) || online != null && e.getKey().equals(online.func_110124_au().toString())
                || entry.has("name") && entry.get("name").getAsString().equalsIgnoreCase(player);
            // An entry counts as cleared only when a cooldown key was actually removed.
            if (same && entry.remove("creationCooldownUntil") != null) cleared = true;
        }
        // Reaching this point means nothing was removed, so there is nothing to save.
        if (!cleared) throw new IllegalArgumentException("No faction creation cooldown found for " + player + ".");
        save();
        return "Faction creation cooldown cleared for " + player + ".";
    }

    /** Restarts every existing protection from now, or ends them all. */
    public void resetProtection(boolean end) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> e : section("players").entrySet()) {
            JsonObject entry = e.getValue().getAsJsonObject();
            // Players who never received grace are left without it.
            if (!entry.has("pvpGraceUntil")) continue;
            // When end is set, both deadlines become the current time; otherwise both restart from
            // now using the configured hours.
            entry.addProperty("pvpGraceUntil", end ? now : now + (long) (FoundationConfig.PVP_HOURS.get() * HOUR));
            entry.addProperty("keepInvUntil", end ? now : now + (long) (FoundationConfig.KEEP_INVENTORY_HOURS.get() * HOUR));
        }
        save();
    }

    /** Written to a temporary file, then moved over the old one. */
    private void save() {
        // The temporary file is playertimers.json.tmp in the same folder.
        Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.write(temporary, JSON.toJson(state).getBytes(StandardCharsets.UTF_8));
            try {
                // An atomic replace leaves either the old file or the new one whole; a plain
                // replacing move is used when the file system cannot move atomically.
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            // The in-memory state keeps the change while the file stays as it was.
            throw new IllegalStateException("Player timers were not saved: " + e.getMessage(), e);
        }
    }
}
