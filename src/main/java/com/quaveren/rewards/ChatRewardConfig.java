/*
 * Loads, validates and publishes chat-phrase reward definitions kept in one JSON file, and matches
 * chat messages against them. load reads the file, or starts from an empty list and writes it when
 * the file is absent, then passes every definition through parse and lets publish swap in two
 * unmodifiable maps, one keyed by id and one by normalized phrase. put and remove edit a copied
 * map, turn it back into JSON for a full parse, save, and only then publish, so a rejected edit
 * leaves the live maps unchanged. configure must run before load; definitions, definition, active,
 * put and remove throw until a load has succeeded.
 */
package com.quaveren.rewards;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaveren.util.XFLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTSizeTracker;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ChatAllowedCharacters;

/** Validated phrase store with an atomically publishable live index. */
public final class ChatRewardConfig {
    /**
     * HTML escaping is off, so phrases containing characters such as < or & are saved literally.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static Path file;
    /**
     * Keyed by id in file order; publish replaces the whole map instead of mutating it, so readers
     * see either the old set or the new set.
     */
    private static volatile Map<String, Phrase> phrases = Collections.emptyMap();
    /**
     * Keyed by the normalized phrase; parse rejects duplicate normalized phrases, so each key
     * belongs to exactly one definition.
     */
    private static volatile Map<String, Phrase> matches = Collections.emptyMap();
    /**
     * Becomes true only at the end of a successful load, so after a rejected file the editing
     * calls throw instead of saving an empty set over it.
     */
    private static boolean writable;

    public static final class Phrase {
        /**
         * The initializers supply defaults for omitted JSON fields; -1 is the lowest totalLimit
         * that parse accepts.
         */
        public String id; public String phrase; public boolean enabled, repeatable; public long cooldownSeconds = 60, totalLimit = -1;
        public String startsAt = "", expiresAt = "";
        public List<Reward> rewards = new ArrayList<>();
        /**
         * Epoch milliseconds parsed from startsAt and expiresAt, 0 when empty; being transient,
         * they are lost in Gson copies and never written out.
         */
        transient long start, expiry;

        /** Builds independent pending stacks, each tagged with the reward's registry name. */
        public NBTTagList pending() {
            NBTTagList out = new NBTTagList();
            for (Reward reward : rewards) {
                // Splits each count into stacks, e.g. count 100 of an item stacking to 16 gives
                // six stacks of 16 and one of 4; it needs template, which only parse sets, so
                // copies made by copy cannot use it.
                for (int remaining = reward.count; remaining > 0;) {
                    ItemStack stack = reward.template.func_77946_l();
                    stack.field_77994_a = Math.min(remaining, Math.min(64, stack.func_77976_d()));
                    NBTTagCompound encoded = stack.func_77955_b(new NBTTagCompound());
                    encoded.func_74778_a("Registry", reward.item);
                    out.func_74742_a(encoded);
                    remaining -= stack.field_77994_a;
                }
            }
            return out;
        }
    }

    public static final class Reward {
        /**
         * nbt holds the text tag form and nbtBase64 the uncompressed binary form; parse accepts
         * binary only while nbt is still "{}".
         */
        public String item; public String nbt = "{}"; public String nbtBase64 = ""; public int metadata; public int count = 1;
        transient ItemStack template;
    }

    private ChatRewardConfig() {}

    /**
     * Only sets the path; load must run afterwards.
     */
    public static void configure(File config) { file = new File(config, "xenofactions-chat-rewards.json").toPath(); }
    public static String normalize(String value) { return value.trim().toLowerCase(Locale.ROOT); }
    public static Phrase match(String message) {
        if (message == null) return null;
        String key = normalize(message);
        // Matching ignores case and surrounding spaces, so "  Hello There " finds phrase "hello
        // there", while anything starting with "/" never matches.
        return key.startsWith("/") ? null : matches.get(key);
    }

    /** Never replaces an existing file when it cannot be fully validated. */
    public static void load() {
        // Clearing state first means any failure below leaves no rewards active and editing
        // disabled.
        writable = false; phrases = Collections.emptyMap(); matches = Collections.emptyMap();
        try {
            JsonArray array = new JsonArray();
            if (Files.exists(file)) {
                JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
                schema(root, "version", "phrases"); integer(root, "version", true);
                if (root.get("version").getAsLong() != 1L) throw new IllegalArgumentException("version");
                array = root.getAsJsonArray("phrases");
            }
            Map<String, Phrase> loaded = parse(array);
            // An existing file is never rewritten by load; only a missing one is created, with an
            // empty phrases list.
            if (!Files.exists(file)) save(loaded);
            publish(loaded); writable = true;
        } catch (Exception e) {
            // The failure is only logged, and the game continues with no chat rewards until a
            // restart after repair.
            XFLog.error("Chat reward configuration rejected; repair " + file + " and restart. Original file retained", e);
        }
    }

    /**
     * The returned copies carry no templates or parsed times, because copy drops transient fields.
     */
    public static Map<String, Phrase> definitions() { requireWritable(); return copies(phrases); }
    public static Phrase definition(String id) {
        requireWritable(); Phrase phrase = phrases.get(id);
        if (phrase == null) throw new IllegalArgumentException("unknown_id");
        return copy(phrase);
    }
    /** Returns the live object rather than a copy, keeping its template stacks. */
    static Phrase active(String id) { requireWritable(); Phrase phrase = phrases.get(id); if (phrase == null) throw new IllegalArgumentException("unknown_id"); return phrase; }
    public static String json(Phrase phrase) { return GSON.toJson(phrase); }
    public static Reward capture(ItemStack held) throws IOException {
        // Records the registry name, damage value and stack size; any tag is stored in binary
        // Base64 form, capped at 16,384 bytes as parse requires.
        Reward reward = new Reward(); reward.item = Item.field_150901_e.func_148750_c(held.func_77973_b());
        reward.metadata = held.func_77960_j(); reward.count = held.field_77994_a;
        if (held.func_77942_o()) {
            byte[] bytes = binary(held.func_77978_p());
            if (bytes.length > 16_384) throw new IllegalArgumentException("nbt");
            reward.nbtBase64 = Base64.getEncoder().encodeToString(bytes);
        }
        return reward;
    }
    /**
     * Validates the object on its own, so ids and phrases are compared only within it; put later
     * checks it against the whole set.
     */
    public static Phrase edited(JsonObject object) { return parse(single(object)).values().iterator().next(); }
    private static JsonArray single(JsonObject object) { JsonArray array = new JsonArray(); array.add(object); return array; }

    public static void put(Phrase phrase, boolean create) throws IOException {
        requireWritable();
        if (create && phrases.containsKey(phrase.id)) throw new IllegalArgumentException("duplicate_id");
        // When create is false an existing id is replaced; the JSON round trip revalidates every
        // definition, catches a phrase clashing with another id and rebuilds all templates.
        Map<String, Phrase> next = copies(phrases); next.put(phrase.id, phrase); next = parse(GSON.toJsonTree(next.values()).getAsJsonArray());
        // Saving before publishing keeps the live maps unchanged if the write throws.
        save(next); publish(next);
    }

    public static void remove(String id) throws IOException {
        // Called for its checks only: it throws when editing is disabled or the id is unknown.
        definition(id);
        Map<String, Phrase> next = copies(phrases); next.remove(id); next = parse(GSON.toJsonTree(next.values()).getAsJsonArray());
        save(next); publish(next);
    }

    private static void requireWritable() { if (!writable) throw new IllegalStateException("configuration"); }
    /**
     * A Gson round trip gives a deep copy but drops template, start and expiry.
     */
    private static Phrase copy(Phrase phrase) { return GSON.fromJson(GSON.toJsonTree(phrase), Phrase.class); }
    private static Map<String, Phrase> copies(Map<String, Phrase> source) { Map<String, Phrase> out = new LinkedHashMap<String, Phrase>(); for (Phrase phrase : source.values()) out.put(phrase.id, copy(phrase)); return out; }
    private static void publish(Map<String, Phrase> parsed) {
        Map<String, Phrase> normalized = new LinkedHashMap<String, Phrase>();
        for (Phrase phrase : parsed.values()) normalized.put(normalize(phrase.phrase), phrase);
        phrases = Collections.unmodifiableMap(parsed); matches = Collections.unmodifiableMap(normalized);
    }
    /**
     * Writes the same layout load expects: version 1 plus the phrases array.
     */
    private static void save(Map<String, Phrase> parsed) throws IOException { JsonObject root = new JsonObject(); root.addProperty("version", 1); root.add("phrases", GSON.toJsonTree(parsed.values())); ChatRewardStore.atomic(file, GSON.toJson(root).getBytes(StandardCharsets.UTF_8)); }

    /** Validates every definition and rejects duplicate ids and phrases. */
    private static Map<String, Phrase> parse(JsonArray array) {
        // A null array or more than 256 definitions is rejected.
        if (array == null || array.size() > 256) throw new IllegalArgumentException("definitions");
        Map<String, Phrase> loaded = new LinkedHashMap<String, Phrase>(); Set<String> phrasesSeen = new HashSet<String>();
        for (JsonElement child : array) {
            JsonObject object = child.getAsJsonObject();
            // Checks the raw JSON before Gson binds it, so unknown fields and values of the wrong
            // JSON type are rejected instead of being converted.
            schema(object, "id", "phrase", "enabled", "repeatable", "cooldownSeconds", "totalLimit", "startsAt", "expiresAt", "rewards");
            string(object, "id", true); string(object, "phrase", true); string(object, "startsAt", false); string(object, "expiresAt", false);
            bool(object, "enabled"); bool(object, "repeatable"); integer(object, "cooldownSeconds", false); integer(object, "totalLimit", false);
            if (object.has("rewards")) for (JsonElement rewardChild : object.getAsJsonArray("rewards")) {
                JsonObject reward = rewardChild.getAsJsonObject(); schema(reward, "item", "metadata", "count", "nbt", "nbtBase64"); string(reward, "item", true); string(reward, "nbt", false); string(reward, "nbtBase64", false); integer(reward, "metadata", false); integer(reward, "count", false);
            }
            Phrase phrase = GSON.fromJson(child, Phrase.class);
            if (phrase == null || phrase.id == null || !phrase.id.matches("[a-z0-9_-]{1,48}")) throw new IllegalArgumentException("id");
            if (loaded.put(phrase.id, phrase) != null) throw new IllegalArgumentException("duplicate_id");
            if (phrase.phrase == null) throw new IllegalArgumentException("phrase");
            // The trimmed phrase is what is stored and saved.
            phrase.phrase = phrase.phrase.trim();
            if (phrase.phrase.isEmpty() || phrase.phrase.length() > 100 || phrase.phrase.startsWith("/")) throw new IllegalArgumentException("phrase");
            // Every character must be one chat allows, since anything else could never be typed to
            // match.
            for (int codeUnit = 0; codeUnit < phrase.phrase.length(); codeUnit++) if (!ChatAllowedCharacters.func_71566_a(phrase.phrase.charAt(codeUnit))) throw new IllegalArgumentException("phrase");
            if (!phrasesSeen.add(normalize(phrase.phrase))) throw new IllegalArgumentException("duplicate_phrase");
            // Cooldown ranges from 1 to 315,360,000 seconds, which is 3,650 days of 86,400
            // seconds.
            if (phrase.cooldownSeconds < 1 || phrase.cooldownSeconds > 315_360_000L || phrase.totalLimit < -1) throw new IllegalArgumentException("limits");
            phrase.start = time(phrase.startsAt); phrase.expiry = time(phrase.expiresAt);
            // An expiry of 0 means none, so start is compared with it only when an expiry is set.
            if (phrase.expiry != 0L && phrase.start >= phrase.expiry) throw new IllegalArgumentException("times");
            // At most 16 rewards; only an enabled definition must have at least one.
            if (phrase.rewards == null || phrase.rewards.size() > 16 || (phrase.enabled && phrase.rewards.isEmpty())) throw new IllegalArgumentException("rewards");
            for (Reward reward : phrase.rewards) {
                // The Base64 limit of 21,848 characters is exactly the encoding of 16,384 bytes:
                // ceil(16384 / 3) = 5,462 groups of 4 characters.
                if (reward == null || reward.item == null || !Item.field_150901_e.func_148741_d(reward.item) || reward.metadata < 0 || reward.metadata > Short.MAX_VALUE || reward.count < 1 || reward.count > 4096 || reward.nbt == null || reward.nbt.length() > 8192 || reward.nbtBase64 == null || reward.nbtBase64.length() > 21_848) throw new IllegalArgumentException("item");
                NBTTagCompound tag;
                try {
                    // A text tag that is not a compound fails the cast and is reported as nbt
                    // below.
                    if (reward.nbtBase64.isEmpty()) tag = (NBTTagCompound) JsonToNBT.func_150315_a(reward.nbt);
                    else {
                        if (!"{}".equals(reward.nbt.trim())) throw new IllegalArgumentException("nbt");
                        byte[] bytes = Base64.getDecoder().decode(reward.nbtBase64);
                        if (bytes.length > 16_384) throw new IllegalArgumentException("nbt");
                        // Reading is capped at 65,536 bytes by the size tracker, and trailing
                        // bytes after the tag are rejected.
                        try (DataInputStream input = new DataInputStream(new ByteArrayInputStream(bytes))) { tag = CompressedStreamTools.func_152456_a(input, new NBTSizeTracker(65_536L)); if (input.available() != 0) throw new IllegalArgumentException("nbt"); }
                    }
                    if (binary(tag).length > 16_384) throw new IllegalArgumentException("nbt");
                } catch (Exception failure) { throw new IllegalArgumentException("nbt"); }
                reward.template = new ItemStack((Item) Item.field_150901_e.func_82594_a(reward.item), 1, reward.metadata);
                // An empty tag from the text form is left off; a binary tag is always kept.
                if (!tag.func_82582_d() || !reward.nbtBase64.isEmpty()) reward.template.func_77982_d(tag);
                // A maximum stack size below 1 would stop pending from ever reducing remaining, so
                // such items are refused.
                if (reward.template.func_77976_d() < 1) throw new IllegalArgumentException("item");
            }
            // Caps the expanded stacks at 8,192; 16 rewards of 4,096 items that each stack to 1
            // would give 65,536 and be rejected.
            if (phrase.pending().func_74745_c() > 8192) throw new IllegalArgumentException("rewards");
        }
        return loaded;
    }

    /** Serializes the tag uncompressed. */
    private static byte[] binary(NBTTagCompound tag) throws IOException { ByteArrayOutputStream bytes = new ByteArrayOutputStream(); try (DataOutputStream out = new DataOutputStream(bytes)) { CompressedStreamTools.func_74800_a(tag, out); } return bytes.toByteArray(); }
    /**
     * Only rejects keys outside the list; required keys are checked by string and integer.
     */
    private static void schema(JsonObject object, String... names) { for (Map.Entry<String, JsonElement> value : object.entrySet()) if (!Arrays.asList(names).contains(value.getKey())) throw new IllegalArgumentException("field"); }
    private static void string(JsonObject object, String key, boolean required) { if (!object.has(key)) { if (required) throw new IllegalArgumentException("input"); return; } JsonElement value = object.get(key); if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isString())) throw new IllegalArgumentException("input"); }
    /**
     * Plain decimal digits only, with no leading zeros, fractions or exponents; the parse calls
     * throw on overflow, e.g. count 3000000000 exceeds int.
     */
    private static void integer(JsonObject object, String key, boolean required) { if (!object.has(key)) { if (required) throw new IllegalArgumentException("input"); return; } JsonElement value = object.get(key); if (!(value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() && value.getAsString().matches("-?(0|[1-9][0-9]*)"))) throw new IllegalArgumentException("input"); if ("metadata".equals(key) || "count".equals(key)) Integer.parseInt(value.getAsString()); else Long.parseLong(value.getAsString()); }
    /**
     * A missing boolean passes and binds to false.
     */
    private static void bool(JsonObject object, String key) { if (object.has(key) && !(object.get(key).isJsonPrimitive() && object.get(key).getAsJsonPrimitive().isBoolean())) throw new IllegalArgumentException("boolean"); }
    /**
     * Empty means unset and gives 0; null and any parse failure become "times", and non-positive
     * instants are refused so 0 keeps meaning unset.
     */
    private static long time(String value) { try { if (value != null && value.isEmpty()) return 0L; Instant instant = Instant.parse(value); long epoch = instant.toEpochMilli(); if (epoch <= 0L) throw new IllegalArgumentException(); return epoch; } catch (Exception e) { throw new IllegalArgumentException("times"); } }

}
