/*
 * Keeps the daily reward table that is in force. reload reads a compressed NBT data file if one
 * exists; otherwise it parses reward and milestone strings from the Forge configuration, validates
 * them and saves the result as that data file. Both configure methods must run before load or
 * reload, or loading fails at the initialization stage. All state is static and shared by every
 * caller: the active table, the writable and loaded flags, and the first and last failure. Every
 * successful swap of the table notifies DailyRewardService.
 */
package com.quaveren.daily;

import com.quaveren.util.XFLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompressedStreamTools;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.nbt.NBTBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraftforge.common.config.Configuration;

/** Authoritative persisted daily definitions plus non-authoritative initial import wiring. */
public final class DailyRewardConfig {
  public static final String CATEGORY = "XENOFACTIONS_24_DAILY_REWARDS";
  /**
   * Set from the achievements category in configure(Configuration), limited to 1..100000000 with
   * default 10000; it is not part of the daily table.
   */
  public static int achievementTravelBlocks = 10000;
  /**
   * Absolute path set by configure(File); while null, dataPath reports "(unconfigured)" and reload
   * fails at initialization.
   */
  private static Path file;
  /**
   * Becomes true only after a successful reload, and any reload failure clears it even when an
   * older table is kept; put refuses to run while it is false.
   */
  private static boolean writable;
  /**
   * Stays true after a later failed reload, so the previously loaded table keeps serving.
   */
  private static boolean loaded;
  private static Table active = new Table();
  private static Configuration importConfig;
  /**
   * firstFailure survives until load() clears it; lastFailure is cleared by each successful
   * reload.
   */
  private static Failure firstFailure;
  private static Failure lastFailure;
  /**
   * Raw import settings captured by configure(Configuration); they are read only when no data file
   * exists.
   */
  private static String timezone;
  private static String[] definitions;
  private static String[] milestoneDefinitions;

  /**
   * Editable set of rewards plus milestones mapping claim-streak days to reward ids, sorted by
   * day. validate recomputes totalWeight as the sum of weights, so the default weights 50+30+15+5
   * give 100.
   */
  public static final class Table {
    public ZoneId zone = ZoneId.of("UTC");
    public ZoneId legacyZone = zone;
    public boolean enabled = true;
    public final List<Reward> rewards = new ArrayList<Reward>();
    public final TreeMap<Integer, String> milestones = new TreeMap<Integer, String>();
    public int totalWeight;

    /**
     * Linear search that throws instead of returning null for an unknown id.
     */
    public Reward reward(String id) {
      for (final Reward reward : rewards) {
        if (reward.id.equals(id)) return reward;
      }
      throw new IllegalArgumentException("unknown_id");
    }
  }

  public static final class Reward {
    public final String id;
    public final int weight;
    public final int count;
    public final ItemStack template;

    public Reward(String id, int weight, int count, ItemStack template) {
      this.id = id;
      this.weight = weight;
      this.count = count;
      // Stores a copy of the given stack with its size forced to 1, so later edits to the caller's
      // stack do not reach it and the quantity lives only in count.
      this.template = template.func_77946_l();
      this.template.field_77994_a = 1;
    }

    /**
     * Stores the full item NBT together with its registry name, so decode can resolve the item
     * again; encode adds weight to this same compound.
     */
    public NBTTagCompound preview() {
      final NBTTagCompound tag = new NBTTagCompound();
      tag.func_74782_a("item", template.func_77955_b(new NBTTagCompound()));
      tag.func_74768_a("amount",count);
      tag.func_74778_a("id",id);
      tag.func_74778_a("registry", Item.field_150901_e.func_148750_c(template.func_77973_b()));
      return tag;
    }

    /**
     * Appends the base count with no multiplier.
     */
    public void append(NBTTagList pending) {
      append(pending,count);
    }

    /**
     * amount is rewritten as a long over the int set by preview(). multiplyExact throws
     * ArithmeticException on overflow instead of wrapping; for example, count 4096 with multiplier
     * 3 stores 12288.
     */
    public NBTTagCompound preview(long multiplier) {
      if (multiplier < 1L) throw new IllegalStateException("Invalid daily multiplier");
      final NBTTagCompound tag = preview();
      tag.func_74772_a("baseCount", count);
      tag.func_74772_a("multiplier", multiplier);
      tag.func_74772_a("amount", Math.multiplyExact(count,multiplier));
      return tag;
    }

    /**
     * Uses the capitalized keys Registry and Remaining, which differ from the lowercase preview
     * keys. An amount below 1 throws before anything is appended.
     */
    public void append(NBTTagList pending, long amount) {
      if (amount < 1L) throw new IllegalStateException("Invalid daily quantity");
      final NBTTagCompound tag = template.func_77955_b(new NBTTagCompound());
      tag.func_74778_a("Registry", Item.field_150901_e.func_148750_c(template.func_77973_b()));
      tag.func_74772_a("Remaining",amount);
      pending.func_74742_a(tag);
    }
  }

  private DailyRewardConfig() {}

  /**
   * Only records the path; nothing is read until load or reload.
   */
  public static void configure(File directory) {
    file = new File(directory,"xenofactions-daily-rewards.dat").toPath().toAbsolutePath();
  }

  /**
   * Also called again by reload(true) after the configuration file has been reloaded, so the
   * import fields reflect the current file.
   */
  public static void configure(Configuration config) {
    achievementTravelBlocks = config.get("XENOFACTIONS_25_ACHIEVEMENTS","mapInspectorDistanceBlocks",10000,
        "Cumulative native movement distance required by Map Inspector, in blocks. Server restart required; completed achievements remain earned.",1,100000000).getInt(10000);
    importConfig = config;
    timezone = config.get(CATEGORY,"serverTimezone","UTC",
        "Initial import only: IANA timezone, e.g. UTC or America/New_York. Use /xc daily timezone for live management after import.").getString();
    definitions = config.get(CATEGORY,"rewards", new String[]{"bread|50|minecraft:bread|0|8|{}","iron|30|minecraft:iron_ingot|0|4|{}","gold|15|minecraft:gold_ingot|0|2|{}","diamond|5|minecraft:diamond|0|1|{}"},
        "Initial import only: 0-16 entries uniqueId|positiveIntegerWeight|registry:item|metadata|count|itemTagSNBT. Count 1-4096, metadata 0-32767, SNBT <= 2048 characters. After import use /xc daily commands.").getStringList();
    milestoneDefinitions = config.get(CATEGORY,"streakMilestones",new String[]{"7|diamond","30|gold"},
        "Initial import only: up to 32 consecutiveClaimDays|rewardId entries. Once per UUID across all streaks. After import use /xc daily milestone commands.").getStringList();
  }

  /**
   * Full reset before reading: the table is disabled and both failures are cleared, so a failed
   * first load leaves status "unavailable" and ready() false. Passing false skips re-reading the
   * configuration that configure already captured.
   */
  public static void load() {
    writable = false;
    loaded = false;
    active = new Table();
    active.enabled = false;
    firstFailure = null;
    lastFailure = null;
    reload(false);
  }

  /**
   * stage names the step being run when loading failed; reason is either that stage or a broader
   * category ("missing_item", "filesystem").
   */
  public static final class Failure {
    public final String stage;
    public final String reason;
    public final String path;
    public final Exception cause;

    private Failure(String stage, String reason, String path, Exception cause) {
      this.stage = stage;
      this.reason = reason;
      this.path = path;
      this.cause = cause;
    }

    /**
     * Walks the cause chain, joining "SimpleName: message" parts with " -> ". Line breaks are
     * flattened to spaces so the result fits on one log or chat line; with no cause it returns an
     * empty string.
     */
    public String details() {
      final StringBuilder details = new StringBuilder();
      for (Throwable error = cause; error != null; error = error.getCause()) {
        if (details.length() > 0) details.append(" -> ");
        details.append(error.getClass().getSimpleName()).append(": ").append(error.getMessage());
      }
      return details.toString().replace('\n',' ').replace('\r',' ');
    }
  }

  /**
   * Separate type so reload can report unknown item names as "missing_item" rather than as the
   * stage.
   */
  private static final class MissingItemException extends IllegalArgumentException {
    MissingItemException(String detail) {
      super(detail);
    }
  }

  public static String dataPath() {
    return file == null ? "(unconfigured)" : file.toString();
  }

  public static String importPath() {
    return importConfig == null ? "(unconfigured)" : importConfig.getConfigFile().getAbsolutePath();
  }

  public static Failure firstFailure() {
    return firstFailure;
  }

  public static Failure lastFailure() {
    return lastFailure;
  }

  public static String status() {
    // Checks run in order. After a good load followed by a failed reload, the result is "retained"
    // even though the old table still serves.
    return !loaded ? "unavailable" : !writable ? "retained" : !active.enabled ? "disabled" : active.rewards.isEmpty() ? "empty" : "ready";
  }

  public static boolean reload() {
    return reload(true);
  }

  /**
   * stage and path follow the step in progress so the catch block can report where loading
   * stopped. path points at the import file while parsing it and returns to the data file for the
   * save.
   */
  private static boolean reload(boolean refreshImport) {
    String stage = "initialization";
    String path = dataPath();
    try {
      if (file == null || importConfig == null || definitions == null || milestoneDefinitions == null || timezone == null)
        throw new IllegalStateException("Daily definition paths or import settings were not initialized");
      Table next;
      // A file whose existence cannot be determined counts as present. Reading it is then
      // attempted and its error reported, instead of importing and overwriting it.
      if (!Files.notExists(file)) {
        stage = "saved_read";
        final NBTTagCompound root;
        try (FileInputStream in = new FileInputStream(file.toFile())) {
          root = CompressedStreamTools.func_74796_a(in);
        }
        stage = "saved_entries";
        next = validate(decode(root));
      } else {
        stage = "import_entries";
        path = importPath();
        if (refreshImport) {
          // Fails with an IOException first if the import file cannot be read.
          Files.readAllBytes(importConfig.getConfigFile().toPath());
          // Reloads the Forge file and then re-captures the import fields from it.
          importConfig.load();
          configure(importConfig);
        }
        next = validate(imported());
        stage = "import_save";
        path = dataPath();
        // Saving straight away means later reloads take the data-file branch and never consult the
        // import strings again.
        save(next);
      }
      // State changes only after every step has succeeded.
      active = next;
      writable = true;
      loaded = true;
      lastFailure = null;
      DailyRewardService.definitionsChanged();
      return true;
    } catch (Exception e) {
      // && binds tighter than ||. Any IOException counts as "filesystem" except while reading the
      // saved file, where it keeps the stage "saved_read". A FileNotFoundException there is still
      // "filesystem". A parse error during import is reported as "import_entries".
      final String reason = e instanceof MissingItemException ? "missing_item"
          : e instanceof FileNotFoundException || e instanceof FileSystemException || e instanceof SyncFailedException
              || e instanceof SecurityException || e instanceof IOException && !"saved_read".equals(stage) ? "filesystem" : stage;
      lastFailure = new Failure(stage, reason, path, e);
      if (firstFailure == null) firstFailure = lastFailure;
      // active and loaded are left untouched, so an earlier good table keeps serving.
      writable = false;
      XFLog.error("Daily definitions load failed at " + stage + ": " + path
          + (loaded ? "; previous valid table retained" : "; new spins disabled"), e);
      return false;
    }
  }

  /**
   * Returns the live table without copying; callers within the package must not modify it.
   */
  static Table active() {
    return active;
  }

  public static boolean ready() {
    return loaded && active.enabled && !active.rewards.isEmpty();
  }

  /**
   * Hands out a copy that callers can edit and then pass back to put.
   */
  public static Table definitions() {
    if (!loaded) throw new IllegalStateException("configuration");
    return copy(active);
  }

  /**
   * Validates and saves before swapping; if save throws, active is unchanged.
   */
  public static void put(Table proposed) throws IOException {
    if (!writable) throw new IllegalStateException("configuration");
    final Table next = validate(proposed);
    save(next);
    active = next;
    DailyRewardService.definitionsChanged();
  }

  public static Reward capture(String id, int weight, int count, ItemStack held) {
    if (held == null || held.field_77994_a < 1) throw new IllegalArgumentException("held");
    // Applies the same 2048-character tag limit that validate uses.
    if (held.func_77942_o() && held.func_77978_p().toString().length() > 2048) throw new IllegalArgumentException("nbt");
    return new Reward(id,weight,count,held);
  }

  /**
   * Each entry reads id|weight|item|metadata|count|SNBT. For example,
   * "iron|30|minecraft:iron_ingot|0|4|{}" gives weight 30, metadata 0 and count 4, and its empty
   * compound sets no tag.
   */
  private static Table imported() throws Exception {
    final Table next = new Table();
    // An unknown zone id throws here and is reported as "import_entries".
    next.zone = ZoneId.of(timezone.trim());
    next.legacyZone = next.zone;
    if (definitions.length > 16) throw new IllegalArgumentException("rewards");
    for (String definition : definitions) {
      // A limit of 6 keeps any pipes inside the SNBT within the last field.
      final String[] fields = definition.split("\\|",6);
      if (fields.length != 6) throw new IllegalArgumentException("Expected id|weight|item|metadata|count|SNBT: " + definition);
      final String id = fields[0].trim();
      // A non-numeric field throws NumberFormatException, which is reported under the current
      // stage.
      final int weight = Integer.parseInt(fields[1].trim());
      final int meta = Integer.parseInt(fields[3].trim());
      final int count = Integer.parseInt(fields[4].trim());
      if (weight <= 0 || weight > 1000000 || meta < 0 || meta > 32767 || count < 1 || count > 4096)
        throw new IllegalArgumentException("Invalid weight (1-1000000), metadata (0-32767), or count (1-4096) for " + id);
      final String name = fields[2].trim();
      if (!Item.field_150901_e.func_148741_d(name))
        throw new MissingItemException("Unknown item " + name + " for reward " + id);
      final ItemStack template = new ItemStack((Item) Item.field_150901_e.func_82594_a(name), 1, meta);
      if (fields[5].length() > 2048) throw new IllegalArgumentException("Item NBT too large for " + id);
      final NBTBase nbt = JsonToNBT.func_150315_a(fields[5]);
      if (!(nbt instanceof NBTTagCompound)) throw new IllegalArgumentException("Item NBT must be a compound for " + id);
      if (!((NBTTagCompound) nbt).func_82582_d()) template.func_77982_d((NBTTagCompound) nbt);
      if (template.func_77976_d() < 1) throw new IllegalArgumentException("Item cannot be stacked for " + id);
      next.rewards.add(new Reward(id,weight,count,template));
    }
    if (milestoneDefinitions.length > 32) throw new IllegalArgumentException("At most 32 streak milestones are supported");
    for (String definition : milestoneDefinitions) {
      // A limit of -1 keeps trailing empty fields: "7|" yields an empty id, which validate later
      // rejects, and "7|diamond|x" has three fields and fails here.
      final String[] fields = definition.split("\\|",-1);
      if (fields.length != 2) throw new IllegalArgumentException("Expected streakDays|rewardId: " + definition);
      final int day = Integer.parseInt(fields[0].trim());
      // Rejects a repeated day; whether the reward ids exist is checked later in validate.
      if (next.milestones.put(day,fields[1].trim()) != null) throw new IllegalArgumentException("milestones");
    }
    return next;
  }

  /**
   * The Reward constructor copies each template again, so the copy shares no stacks with the
   * source.
   */
  private static Table copy(Table table) {
    final Table next = new Table();
    next.zone = table.zone;
    next.legacyZone = table.legacyZone;
    next.enabled = table.enabled;
    next.totalWeight = table.totalWeight;
    for (Reward reward : table.rewards) next.rewards.add(new Reward(reward.id,reward.weight,reward.count,reward.template));
    next.milestones.putAll(table.milestones);
    return next;
  }

  /**
   * Works on a copy, so the proposed table is never changed, and returns that copy with
   * totalWeight recomputed.
   */
  private static Table validate(Table proposed) throws IOException {
    final Table next = copy(proposed);
    next.totalWeight = 0;
    if (next.zone == null || next.legacyZone == null) throw new IllegalArgumentException("timezone");
    if (next.rewards.size() > 16) throw new IllegalArgumentException("rewards");
    final Set<String> ids = new HashSet<String>();
    for (Reward reward : next.rewards) {
      if (!reward.id.matches("[a-zA-Z0-9_-]{1,32}")) throw new IllegalArgumentException("id: " + reward.id);
      if (!ids.add(reward.id)) throw new IllegalArgumentException("duplicate_id: " + reward.id);
      if (reward.weight < 1 || reward.weight > 1000000) throw new IllegalArgumentException("weight: " + reward.id);
      if (reward.count < 1 || reward.count > 4096) throw new IllegalArgumentException("count: " + reward.id);
      final ItemStack stack = reward.template;
      final String registry = Item.field_150901_e.func_148750_c(stack.func_77973_b());
      // The item's registry name must resolve back to a registered item; metadata and stack limit
      // get the same bounds as on import.
      if (registry == null || !Item.field_150901_e.func_148741_d(registry) || stack.func_77960_j() < 0
          || stack.func_77960_j() > 32767 || stack.func_77976_d() < 1) throw new IllegalArgumentException("item: " + reward.id);
      if (stack.func_77942_o() && stack.func_77978_p().toString().length() > 2048)
        throw new IllegalArgumentException("nbt: " + reward.id);
      next.totalWeight += reward.weight;
    }
    if (next.milestones.size() > 32) throw new IllegalArgumentException("milestones");
    // Every milestone needs a day of at least 1 and an id present among the rewards.
    for (Map.Entry<Integer,String> milestone : next.milestones.entrySet())
      if (milestone.getKey() < 1 || !ids.contains(milestone.getValue()))
        throw new IllegalArgumentException("milestones: " + milestone.getKey() + " -> " + milestone.getValue());
    final NBTTagCompound preview = new NBTTagCompound();
    final NBTTagList wheel = new NBTTagList();
    int largest = 0;
    for (Reward reward : next.rewards) {
      final NBTTagCompound entry = reward.preview();
      wheel.func_74742_a(entry);
      largest = Math.max(largest, binarySize(entry));
    }
    preview.func_74782_a("wheel",wheel);
    // Uncompressed size check: the whole wheel plus three times its largest entry must not exceed
    // 16000 bytes. A 10000-byte wheel with a 2000-byte largest entry totals 16000 and passes; a
    // 2001-byte entry fails.
    if (binarySize(preview) + 3L * largest > 16000) throw new IllegalArgumentException("packet");
    return next;
  }

  /**
   * Writes Version 1. Reward entries reuse preview(), so "amount" holds count, plus weight.
   */
  private static NBTTagCompound encode(Table table) {
    final NBTTagCompound root = new NBTTagCompound();
    root.func_74768_a("Version",1);
    root.func_74778_a("Timezone",table.zone.getId());
    root.func_74778_a("LegacyTimezone",table.legacyZone.getId());
    root.func_74757_a("Enabled",table.enabled);
    final NBTTagList rewards = new NBTTagList();
    final NBTTagList milestones = new NBTTagList();
    for (Reward reward : table.rewards) {
      final NBTTagCompound entry = reward.preview();
      entry.func_74768_a("weight",reward.weight);
      rewards.func_74742_a(entry);
    }
    for (Map.Entry<Integer,String> milestone : table.milestones.entrySet()) {
      final NBTTagCompound entry = new NBTTagCompound();
      entry.func_74768_a("days",milestone.getKey());
      entry.func_74778_a("reward",milestone.getValue());
      milestones.func_74742_a(entry);
    }
    root.func_74782_a("Rewards",rewards);
    root.func_74782_a("Milestones",milestones);
    return root;
  }

  private static Table decode(NBTTagCompound root) {
    if (root.func_74762_e("Version") != 1) throw new IllegalArgumentException("Unsupported saved daily Version: " + root.func_74762_e("Version"));
    // Checks NBT types before reading: 8 is string, 1 byte and 9 list. Reward and milestone
    // entries must be compounds (10).
    if (!root.func_150297_b("Timezone", 8) || !root.func_150297_b("LegacyTimezone", 8)
        || !root.func_150297_b("Enabled", 1) || !root.func_150297_b("Rewards", 9) || !root.func_150297_b("Milestones", 9))
      throw new IllegalArgumentException("Missing or mistyped saved Timezone, LegacyTimezone, Enabled, Rewards or Milestones");
    final Table table = new Table();
    table.zone = ZoneId.of(root.func_74779_i("Timezone"));
    table.legacyZone = ZoneId.of(root.func_74779_i("LegacyTimezone"));
    table.enabled = root.func_74767_n("Enabled");
    final NBTTagList rewards = (NBTTagList) root.func_74781_a("Rewards"), milestones = (NBTTagList) root.func_74781_a("Milestones");
    // Empty lists skip the element-type check because they hold no elements.
    if (rewards.func_74745_c() > 16 || rewards.func_74745_c() > 0 && rewards.func_150303_d() != 10
        || milestones.func_74745_c() > 32 || (milestones.func_74745_c() > 0 && milestones.func_150303_d() != 10))
      throw new IllegalArgumentException("Invalid saved Rewards or Milestones list type or size");
    for (int i = 0; i < rewards.func_74745_c(); i++) {
      final NBTTagCompound entry = rewards.func_150305_b(i);
      if (!entry.func_150297_b("id", 8) || !entry.func_150297_b("weight", 3) || !entry.func_150297_b("amount", 3)
          || !entry.func_150297_b("registry", 8) || !entry.func_150297_b("item", 10))
        throw new IllegalArgumentException("Missing or mistyped fields in saved reward index " + i);
      final String registry = entry.func_74779_i("registry");
      if (!Item.field_150901_e.func_148741_d(registry))
        throw new MissingItemException("Unknown item " + registry + " for saved reward " + entry.func_74779_i("id"));
      final NBTTagCompound raw = entry.func_74775_l("item");
      // Damage must be a short; tag is optional but must be a compound when present.
      if (!raw.func_150297_b("Damage",2) || raw.func_74764_b("tag") && !raw.func_150297_b("tag",10))
        throw new IllegalArgumentException("Invalid saved item Damage or tag for reward " + entry.func_74779_i("id"));
      final ItemStack stack = new ItemStack((Item) Item.field_150901_e.func_82594_a(registry),1,raw.func_74765_d("Damage"));
      // Uses a copy of the tag so the stack shares nothing with the decoded root.
      if (raw.func_74764_b("tag")) stack.func_77982_d((NBTTagCompound) raw.func_74775_l("tag").func_74737_b());
      table.rewards.add(new Reward(entry.func_74779_i("id"),entry.func_74762_e("weight"),entry.func_74762_e("amount"),stack));
    }
    for (int i = 0; i < milestones.func_74745_c(); i++) {
      final NBTTagCompound entry = milestones.func_150305_b(i);
      // A repeated day makes put return the earlier value and is rejected; reward ids are checked
      // later in validate.
      if (!entry.func_150297_b("days",3) || !entry.func_150297_b("reward",8)
          || table.milestones.put(entry.func_74762_e("days"),entry.func_74779_i("reward")) != null)
        throw new IllegalArgumentException("Invalid or duplicate saved milestone index " + i);
    }
    return table;
  }

  /**
   * Writes to a sibling temporary file and forces it to disk through an append-mode reopen. It
   * then renames it over the data file with ATOMIC_MOVE; where the file system cannot do that, the
   * move throws a FileSystemException, which reload classes as "filesystem".
   */
  private static void save(Table table) throws IOException {
    Files.createDirectories(file.getParent());
    final Path temporary = file.resolveSibling(file.getFileName() + ".daily.tmp");
    try (FileOutputStream out = new FileOutputStream(temporary.toFile())) {
      CompressedStreamTools.func_74799_a(encode(table),out);
    }
    try (FileOutputStream out = new FileOutputStream(temporary.toFile(),true)) {
      out.getFD().sync();
    }
    Files.move(temporary,file,StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);
  }

  /**
   * Counts the bytes of the uncompressed NBT form.
   */
  private static int binarySize(NBTTagCompound tag) throws IOException {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DataOutputStream out = new DataOutputStream(bytes)) {
      CompressedStreamTools.func_74800_a(tag,out);
    }
    return bytes.size();
  }
}
