/*
 * Keeps faction records in one flat NBT compound, where record i lives under keys prefixed "i_",
 * alongside counts and territory and market data. Each instance reads a snapshot from the saved
 * data. Every operation pulls a record out with record, checks the caller's role, edits a copy and
 * writes it back through put and commit, which hands the old and new trees to the saved data and
 * then swaps the snapshot. Members are matched by UUID or by name depending on usesNames. mirror
 * keeps the legacy name lists in step with the identity lists, and validate checks invariants
 * across all factions.
 */
package com.quaveren.server;

import com.quaveren.clowder.FactionInvitations;
import com.quaveren.clowder.FactionMemberRecord;
import com.quaveren.clowder.FactionRole;
import com.quaveren.config.FoundationConfig;
import com.quaveren.data.FactionSavedData;
import com.quaveren.data.PlayerTimers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Validates, transforms and commits faction-record components. */
public final class FactionService
{
    /**
     * state is the snapshot every lookup reads; commit replaces it after each successful edit, so
     * later steps in the same call see earlier changes.
     */
    private final MinecraftServer server; private final FactionSavedData data; CompoundNBT state;
    private FactionService(MinecraftServer server) {
        // Throws the server-thread error when the server's check fails, before any snapshot is
        // taken.
        if (!server.func_213162_bc()) throw new IllegalStateException("Faction operations require the server thread.");
        this.server = server; data = FactionSavedData.get(server); state = data.snapshot();
    }
    /**
     * Builds a fresh instance, and so a fresh snapshot, on each call, so an instance should not be
     * kept across separate operations.
     */
    public static FactionService get(MinecraftServer server) { return new FactionService(server); }
    /**
     * NAME always matches by name; AUTO does so only outside production or when the server's own
     * check is false; any other value matches by UUID.
     */
    public static boolean usesNames(MinecraftServer server) {
        String mode = FoundationConfig.IDENTITY_MODE.get();
        // && binds tighter than ||, so this reads as NAME, or AUTO together with the parenthesised
        // condition.
        return "NAME".equalsIgnoreCase(mode) || "AUTO".equalsIgnoreCase(mode) && (!FMLEnvironment.production || !server.func_71266_T());
    }
    /**
     * Null becomes empty. Example: "  'Red  Lions' " is trimmed, loses its matching quotes, is
     * trimmed again and becomes "Red_Lions".
     */
    public static String canonical(String name) {
        String s = name == null ? "" : name.trim();
        // One matching pair of double or single quotes is stripped only when the string has at
        // least two characters; a lone quote stays as it is.
        if (s.length() >= 2 && (s.startsWith("\"") && s.endsWith("\"") || s.startsWith("'") && s.endsWith("'"))) s = s.substring(1, s.length() - 1).trim();
        return s.replaceAll("\\s+", "_");
    }
    /**
     * Case-insensitive comparison key for faction names, so "red lions" and "Red_Lions" collide.
     */
    private static String key(String name) { return canonical(name).toLowerCase(Locale.ROOT); }

    /**
     * Collects every key starting with "i_" into a new compound with the prefix cut off. The
     * underscore keeps index 1 from picking up "11_" keys.
     */
    static CompoundNBT record(CompoundNBT root, int i) {
        CompoundNBT r = new CompoundNBT(); String prefix = i + "_";
        // Each tag is copied, so editing the returned record does not change root until put is
        // called.
        for (String k : root.func_150296_c()) if (k.startsWith(prefix)) r.func_218657_a(k.substring(prefix.length()), root.func_74781_a(k).func_74737_b());
        return r;
    }
    /**
     * Writes record back under the "i_" prefix. Old prefixed keys are removed first, so a field
     * missing from the new record does not survive from the old one.
     */
    static void put(CompoundNBT root, int i, CompoundNBT record) {
        String prefix = i + "_";
        // The loop runs over a copy of the key set because removing keys while iterating the live
        // set would fail.
        for (String k : new ArrayList<>(root.func_150296_c())) if (k.startsWith(prefix)) root.func_82580_o(k);
        for (String k : record.func_150296_c()) root.func_218657_a(prefix + k, record.func_74781_a(k).func_74737_b());
    }
    /**
     * Reads a list of compound tags (NBT type 10). A missing key gives an empty list, while a
     * present key that is not a list (type 9) throws.
     */
    private static ListNBT list(CompoundNBT record, String key) {
        if (record.func_74764_b(key) && !record.func_150297_b(key, 9)) throw new IllegalArgumentException("Invalid faction field: " + key);
        ListNBT l = record.func_150295_c(key, 10);
        // Reading as type 10 gives an empty list when the stored list holds another element type,
        // so a size mismatch shows mixed or wrong entries and is rejected rather than silently
        // dropped.
        if (record.func_150297_b(key, 9) && l.size() != ((ListNBT) record.func_74781_a(key)).size()) {
            throw new IllegalArgumentException("Invalid faction entries: " + key);
        }
        return l;
    }
    public static FactionMemberRecord member(CompoundNBT t) {
        // Parsing throws on an empty name, a malformed uuid or a role string that
        // FactionRole.valueOf does not know, so any caller resolving a member fails on corrupt
        // entries.
        if (t.func_74779_i("lastKnownName").isEmpty()) throw new IllegalArgumentException("Missing member name");
        return new FactionMemberRecord(UUID.fromString(t.func_74779_i("uuid")), t.func_74779_i("lastKnownName"), t.func_74763_f("joinedAt"), FactionRole.valueOf(t.func_74779_i("role")));
    }

    /**
     * Checks the whole tree before it is committed and throws IllegalArgumentException on the
     * first broken rule. Names, faction ids and member UUIDs are collected across all factions, so
     * a player may belong to only one faction.
     */
    public static void validate(CompoundNBT root) {
        // clowderCount must exist as an int (type 3). A missing territory_count reads as 0 and
        // passes.
        if (!root.func_150297_b("clowderCount", 3) || root.func_74762_e("clowderCount") < 0 || root.func_74762_e("territory_count") < 0) {
            throw new IllegalArgumentException("Invalid faction data counts");
        }
        if (root.func_74762_e("factionIdentityDataVersion") > 2) throw new IllegalArgumentException("Unsupported faction identity schema");
        Set<String> names = new HashSet<>(); Set<String> ids = new HashSet<>(); Set<UUID> members = new HashSet<>();
        for (int i = 0; i < root.func_74762_e("clowderCount"); i++) {
            CompoundNBT f = record(root, i); String name = key(f.func_74779_i("name"));
            if (f.func_74762_e("nativeGameplayVersion") > 1) throw new IllegalArgumentException("Unsupported native faction gameplay schema");
            for (String field : new String[]{"nativeRelations", "nativeAllianceOffers"}) {
                if (f.func_74764_b(field) && !f.func_150297_b(field, 10)) {
                    throw new IllegalArgumentException("Invalid native faction field: " + field);
                }
            }
            for (String field : new String[]{"prestige", "prestigeGen", "prestigeReq"}) {
                if (f.func_74764_b(field) && !Float.isFinite(f.func_74760_g(field))) throw new IllegalArgumentException("Invalid prestige value");
            }
            if (f.func_74762_e("members") < 0 || f.func_74762_e("officers") < 0) throw new IllegalArgumentException("Invalid membership counts");
            // Names are compared by key, so two factions differing only in case, quotes or spacing
            // count as duplicates.
            if (name.isEmpty() || !names.add(name)) throw new IllegalArgumentException("Missing/duplicate faction name");
            String id = f.func_74779_i("uuid");
            // Round-tripping the uuid through UUID.toString normalises letter case, so ids
            // differing only in case are caught as duplicates; an unparsable uuid throws.
            if (!id.isEmpty() && !ids.add(UUID.fromString(id).toString())) throw new IllegalArgumentException("Duplicate faction UUID");
            ListNBT identity = list(f, "identityMembers"); int owners = 0;
            // Identity members need a faction uuid because invitations and other records refer to
            // the faction by that id.
            if (!identity.isEmpty() && id.isEmpty()) throw new IllegalArgumentException("Resolved faction membership requires a stable faction UUID");
            for (int m = 0; m < identity.size(); m++) {
                FactionMemberRecord r = member(identity.func_150305_b(m));
                if (!members.add(r.playerUuid)) throw new IllegalArgumentException("Duplicate faction membership");
                if (r.role == FactionRole.OWNER) owners++;
            }
            // A faction with resolved members needs exactly one OWNER; a faction with no identity
            // members is accepted with none.
            if (!identity.isEmpty() && owners != 1) throw new IllegalArgumentException("Faction must have exactly one leader");
            FactionInvitations.validate(NBTTagList.of(list(f, "identityInvitations")), id);
            // Application UUIDs need only be unique within one faction; the same player may have
            // applied to several.
            Set<UUID> apps = new HashSet<>(); ListNBT applications = list(f, "identityApplications");
            for (int a = 0; a < applications.size(); a++) {
                if (!apps.add(UUID.fromString(applications.func_150305_b(a).func_74779_i("uuid"))) || applications.func_150305_b(a).func_74779_i("lastKnownName").isEmpty()) throw new IllegalArgumentException("Invalid/duplicate application");
            }
        }
    }

    /**
     * Returns the first faction whose name key equals the key of name, and throws when none
     * matches.
     */
    int index(String name) { for (int i = 0; i < state.func_74762_e("clowderCount"); i++) if (key(state.func_74779_i(i + "_name")).equals(key(name))) return i; throw new IllegalArgumentException("Unknown faction: " + name); }
    /**
     * Returns the position of player in the record's identity members, or -1. Name mode compares
     * lastKnownName case-insensitively with the profile name; otherwise UUIDs are compared.
     */
    int memberIndex(CompoundNBT f, ServerPlayerEntity player) {
        ListNBT l = list(f, "identityMembers"); int match = -1;
        for (int i = 0; i < l.size(); i++) {
            CompoundNBT t = l.func_150305_b(i);
            boolean same = usesNames(server) ? t.func_74779_i("lastKnownName").equalsIgnoreCase(player.func_146103_bH().getName()) : UUID.fromString(t.func_74779_i("uuid")).equals(player.func_110124_au());
            if (same) {
                // Two matching entries throw instead of picking one, so a shared name never grants
                // a role.
                if (match >= 0) throw new IllegalArgumentException("Ambiguous player identity; authorization denied.");
                match = i;
            }
        }
        return match;
    }
    /**
     * Scans every faction with memberIndex: -1 when none matches, an exception when more than one
     * does.
     */
    int factionIndex(ServerPlayerEntity player) { int found = -1; for (int i = 0; i < state.func_74762_e("clowderCount"); i++) if (memberIndex(record(state,i), player) >= 0) { if (found >= 0) throw new IllegalArgumentException("Ambiguous faction identity; authorization denied."); found = i; } return found; }
    /**
     * Resolves the caller's faction and role, and returns the faction index when the role's
     * permission level is at least permission. Level 3 gets the leader message; any other level
     * gets the officer message.
     */
    int require(ServerPlayerEntity player, int permission) { int f = factionIndex(player); if (f < 0) throw new IllegalArgumentException("You are not in a resolved faction."); CompoundNBT r = record(state, f); FactionRole role = member(list(r, "identityMembers").func_150305_b(memberIndex(r, player))).role; if (role.getPermissionLevel() < permission) throw new IllegalArgumentException(permission == 3 ? "Only the faction leader may do that." : "Only officers and the leader may do that."); return f; }
    /**
     * Case-insensitive search on lastKnownName that requires exactly one hit; both no match and
     * several matches throw.
     */
    private static int namedIndex(ListNBT list, String name) { int found = -1; for (int i = 0; i < list.size(); i++) if (list.func_150305_b(i).func_74779_i("lastKnownName").equalsIgnoreCase(name)) { if (found >= 0) throw new IllegalArgumentException("Ambiguous player name; no changes made."); found = i; } if (found < 0) throw new IllegalArgumentException("No matching member/application: " + name); return found; }
    /**
     * The saved data is edited before state is replaced, so if edit throws the instance keeps the
     * old snapshot.
     */
    void commit(CompoundNBT next) { data.edit(state, next); state = next; }
    void prepareEdit() { data.prepareEdit(); }
    /**
     * Each call mirrors the record, writes it into a copy of state, marks identity schema version
     * 2 and commits at once. Operations that call update several times therefore commit several
     * times.
     */
    private void update(int index, CompoundNBT r) { mirror(r); CompoundNBT next = state.func_74737_b(); put(next, index, r); next.func_74768_a("factionIdentityDataVersion", 2); commit(next); }

    /** Keep the retained legacy component physically consistent with resolved identity data. */
    static void mirror(CompoundNBT r) {
        // Rebuilds the legacy member list (keys "0", "1", …) and officer list ("0_off", …) and
        // sets leader from the OWNER entry. Legacy names with no identity entry, compared
        // case-insensitively, are kept after the identity names.
        ListNBT l = list(r, "identityMembers"); List<String> names = new ArrayList<>(); List<String> officers = new ArrayList<>(); Set<String> canonical = new HashSet<>();
        // Example: identity [Alice OWNER, Bob OFFICER] with legacy members [alice, Carol] gives
        // members [Alice, Bob, Carol], officers [Bob] and leader Alice.
        for (int i = 0; i < l.size(); i++) { FactionMemberRecord m = member(l.func_150305_b(i)); names.add(m.lastKnownName); canonical.add(m.lastKnownName.toLowerCase(Locale.ROOT)); if (m.role == FactionRole.OWNER) r.func_74778_a("leader", m.lastKnownName); if (m.role == FactionRole.OFFICER) officers.add(m.lastKnownName); }
        for (int i = 0; i < r.func_74762_e("members"); i++) { String legacy = r.func_74779_i(Integer.toString(i)); if (!legacy.isEmpty() && !canonical.contains(legacy.toLowerCase(Locale.ROOT))) names.add(legacy); }
        for (int i = 0; i < r.func_74762_e("officers"); i++) { String legacy = r.func_74779_i(i + "_off"); if (!legacy.isEmpty() && !canonical.contains(legacy.toLowerCase(Locale.ROOT))) officers.add(legacy); }
        // Old keys are removed using the counts before they are overwritten on the next lines;
        // swapping the order would leave stale entries past the new counts.
        for (int i = 0; i < r.func_74762_e("members"); i++) r.func_82580_o(Integer.toString(i));
        for (int i = 0; i < r.func_74762_e("officers"); i++) r.func_82580_o(i + "_off");
        r.func_74768_a("members", names.size()); r.func_74768_a("officers", officers.size());
        for (int i = 0; i < names.size(); i++) r.func_74778_a(Integer.toString(i), names.get(i));
        for (int i = 0; i < officers.size(); i++) r.func_74778_a(i + "_off", officers.get(i));
    }

    /**
     * Drops every case-insensitive match of name from both legacy lists and rewrites them without
     * gaps. Callers run this before update, because mirror would otherwise keep the removed name
     * as an unmatched legacy entry.
     */
    private static void removeName(CompoundNBT r, String name) {
        int c = r.func_74762_e("members"); List<String> values = new ArrayList<>();
        for (int i = 0; i < c; i++) { String old = r.func_74779_i(Integer.toString(i)); if (!old.equalsIgnoreCase(name)) values.add(old); r.func_82580_o(Integer.toString(i)); }
        r.func_74768_a("members", values.size());
        for (int i = 0; i < values.size(); i++) r.func_74778_a(Integer.toString(i), values.get(i));
        values = new ArrayList<>(); c = r.func_74762_e("officers");
        for (int i = 0; i < c; i++) { String old = r.func_74779_i(i + "_off"); if (!old.equalsIgnoreCase(name)) values.add(old); r.func_82580_o(i + "_off"); }
        r.func_74768_a("officers", values.size());
        for (int i = 0; i < values.size(); i++) r.func_74778_a(i + "_off", values.get(i));
    }

    /**
     * joinedAt is the current wall-clock time in milliseconds, and the name is the profile name at
     * that moment.
     */
    private static CompoundNBT newMember(ServerPlayerEntity p, FactionRole role) { CompoundNBT t = new CompoundNBT(); t.func_74778_a("uuid", p.func_110124_au().toString()); t.func_74778_a("lastKnownName", p.func_146103_bH().getName()); t.func_74772_a("joinedAt", System.currentTimeMillis()); t.func_74778_a("role", role.name()); return t; }
    /**
     * Checks uniqueness against the names the saved data reports rather than the snapshot, and
     * compares keys so case and spacing variants are refused.
     */
    private String checkedName(String raw) { String name = canonical(raw); if (name.isEmpty() || name.length() > 80 || name.chars().anyMatch(Character::isISOControl)) throw new IllegalArgumentException("Faction names must contain 1-80 printable characters."); for (String other : data.names()) if (key(other).equals(key(name))) throw new IllegalArgumentException("This name is already taken."); return name; }

    public String create(ServerPlayerEntity player, String requestedName) {
        // Every check below runs before anything is committed, so a refused creation leaves no
        // partial faction.
        if (factionIndex(player) >= 0) throw new IllegalArgumentException("You are already in a faction.");
        PlayerTimers timers = PlayerLifecycle.timers(server); timers.migrateFallback(player);
        // Remaining minutes are rounded up: 61 seconds left gives (61000 + 59999) / 60000 = 2
        // minutes.
        long cooldown = timers.cooldown(player); if (cooldown > System.currentTimeMillis()) throw new IllegalArgumentException("Faction creation is blocked for " + ((cooldown - System.currentTimeMillis() + 59_999) / 60_000) + " minutes. You may still apply to factions.");
        String name = checkedName(requestedName); CompoundNBT record = new CompoundNBT();
        record.func_74778_a("uuid", UUID.randomUUID().toString()); record.func_74778_a("name", name); record.func_74778_a("motd", "Message of the day!"); record.func_74768_a("flag", 1); record.func_74757_a("canChange", true);
        // Three fixed colours and every existing faction's colour are excluded, and random 24-bit
        // colours are drawn until one is free.
        Set<Integer> colors = new HashSet<>(); for (int color : new int[]{0xFF8000, 0xFF0000, 0xFFFFFF}) colors.add(color); for (int i=0;i<state.func_74762_e("clowderCount");i++) colors.add(state.func_74762_e(i+"_color"));
        int color; do { color = player.func_70681_au().nextInt(0x1000000); } while (colors.contains(color));
        record.func_74768_a("color", color); record.func_74776_a("prestige", FoundationConfig.STARTING_PRESTIGE.get().floatValue()); record.func_74776_a("prestigeGen", FoundationConfig.BASE_PRESTIGE.get().floatValue());
        // Creation fails when the player's dimension has no legacy id mapping.
        Integer dim = FoundationConfig.legacyId(player.field_70170_p.func_234923_W_().func_240901_a_()); if (dim == null) throw new IllegalArgumentException("Configure a legacy dimension mapping before creating a faction here.");
        // The int casts truncate toward zero, so X = -3.7 is stored as -3.
        record.func_74768_a("allyWarpDim", dim); record.func_74768_a("allyWarpX", (int) player.func_226277_ct_()); record.func_74768_a("allyWarpY", (int) player.func_226278_cu_()); record.func_74768_a("allyWarpZ", (int) player.func_226281_cx_());
        ListNBT members = new ListNBT(); members.add(newMember(player, FactionRole.OWNER)); record.func_218657_a("identityMembers", members); mirror(record);
        // The new record goes at index clowderCount, then the count is raised. Once it is
        // committed, the creator's applications to other factions are cleared.
        CompoundNBT next = state.func_74737_b(); int index = next.func_74762_e("clowderCount"); put(next, index, record); next.func_74768_a("clowderCount", index + 1); next.func_74768_a("factionIdentityDataVersion", 2)
                ; commit(next); clearApplications(player);
        return "Created faction " + name + ". Use /c claim <city name> to found your first city.";
    }

    /**
     * A UUID match always counts; a name match also counts in name mode, so applications made
     * before the mode changed are still found.
     */
    private boolean applicationMatches(CompoundNBT a, ServerPlayerEntity p) { return UUID.fromString(a.func_74779_i("uuid")).equals(p.func_110124_au()) || usesNames(server) && a.func_74779_i("lastKnownName").equalsIgnoreCase(p.func_146103_bH().getName()); }
    /**
     * An application stores uuid and current name. After the update, online members resolved by
     * notifyFaction are told about it.
     */
    public String apply(ServerPlayerEntity player, String faction) { if (factionIndex(player) >= 0) throw new IllegalArgumentException("You are already in a faction."); int index = index(faction); CompoundNBT r = record(state,index); ListNBT applications = list(r, "identityApplications"); for (int i=0;i<applications.size();i++) if (applicationMatches(applications.func_150305_b(i), player)) throw new IllegalArgumentException("You already applied to this faction."); CompoundNBT app = new CompoundNBT(); app.func_74778_a("uuid", player.func_110124_au().toString()); app.func_74778_a("lastKnownName", player.func_146103_bH().getName()); applications.add(app); r.func_218657_a("identityApplications", applications); update(index,r); notifyFaction(index, player.func_146103_bH().getName()+" applied. Use /c accept or /c deny."); return "Application sent."; }

    /** An officer invites a player who is online; the invitation is kept with the faction. */
    public String invite(ServerPlayerEntity actor, String target) {
        // require with level 1 only finds the actor's faction; the officer rank check is left to
        // FactionInvitations.requireOfficer.
        int index = require(actor, 1); CompoundNBT r = record(state, index); FactionInvitations.requireOfficer(rank(r, actor));
        // The target is looked up by name among online players, so offline players cannot be
        // invited.
        ServerPlayerEntity online = server.func_184103_al().func_152612_a(target);
        if (online == null) throw new IllegalArgumentException("That player must be online to be invited.");
        NBTTagList invitations = NBTTagList.of(list(r, "identityInvitations"));
        // Whether the target already belongs to a faction is passed in so the invitation rules can
        // refuse them.
        FactionInvitations.add(invitations, r.func_74779_i("uuid"), online.func_110124_au(), online.func_146103_bH().getName(), usesNames(server), rank(r, actor), factionIndex(online) >= 0);
        r.func_218657_a("identityInvitations", invitations); update(index, r);
        online.func_145747_a(new StringTextComponent(r.func_74779_i("name") + " invited you. Use /c join " + r.func_74779_i("name") + " to join."), Util.field_240973_b_);
        return "Invited " + online.func_146103_bH().getName() + ".";
    }

    public String uninvite(ServerPlayerEntity actor, String target) {
        // The target may be offline here; then no UUID is passed and revoke gets only the typed
        // name.
        int index = require(actor, 1); CompoundNBT r = record(state, index); ServerPlayerEntity online = server.func_184103_al().func_152612_a(target);
        NBTTagList invitations = NBTTagList.of(list(r, "identityInvitations"));
        FactionInvitations.revoke(invitations, r.func_74779_i("uuid"), online == null ? null : online.func_110124_au(), target, usesNames(server), rank(r, actor));
        r.func_218657_a("identityInvitations", invitations); update(index, r);
        return "Invitation for " + target + " withdrawn.";
    }

    /** An invited player joins; the invitation is used up. */
    public String join(ServerPlayerEntity player, String faction) {
        // Joining does not require an existing membership; FactionInvitations.requireJoin checks
        // the invitation and whether the player already has a faction.
        int index = index(faction); CompoundNBT r = record(state, index); NBTTagList invitations = NBTTagList.of(list(r, "identityInvitations"));
        FactionInvitations.requireJoin(invitations, r.func_74779_i("uuid"), player.func_110124_au(), player.func_146103_bH().getName(), usesNames(server), factionIndex(player) >= 0);
        // The invitation is used up in the same commit that adds the member, so it cannot be used
        // again.
        FactionInvitations.remove(invitations, player.func_110124_au(), player.func_146103_bH().getName(), usesNames(server));
        ListNBT members = list(r, "identityMembers"); members.add(newMember(player, FactionRole.MEMBER)); r.func_218657_a("identityMembers", members);
        r.func_218657_a("identityInvitations", invitations); update(index, r); clearApplications(player);
        // notifyFaction reads the committed state, so the new member gets the join message too.
        notifyFaction(index, player.func_146103_bH().getName() + " joined the faction.");
        return "You joined " + r.func_74779_i("name") + ".";
    }

    /**
     * Returns the permission level of player's role in record r.
     */
    private int rank(CompoundNBT r, ServerPlayerEntity player) { return member(list(r, "identityMembers").func_150305_b(memberIndex(r, player))).role.getPermissionLevel(); }

    public String application(ServerPlayerEntity player, String applicant, boolean accept) {
        // Accepting or denying needs level 2, and the applicant is chosen by name, which must
        // match exactly one application.
        int index = require(player, 2); CompoundNBT r = record(state,index); ListNBT applications = list(r, "identityApplications"); int a = namedIndex(applications, applicant);
        if (accept) {
            // In name mode the applicant is found online by stored name; otherwise by stored UUID.
            CompoundNBT application = applications.func_150305_b(a); ServerPlayerEntity online = usesNames(server) ? server.func_184103_al().func_152612_a(application.func_74779_i("lastKnownName")) : server.func_184103_al().func_177451_a(UUID.fromString(application.func_74779_i("uuid")));
            // An applicant who joined another faction since applying is refused, leaving the
            // officer to deny the application.
            if (online == null) throw new IllegalArgumentException("The applicant must be online to join."); if (factionIndex(online) >= 0) throw new IllegalArgumentException("That player is already in a faction. Deny the stale application.");
            ListNBT members = list(r,"identityMembers"); members.add(newMember(online, FactionRole.MEMBER)); r.func_218657_a("identityMembers",members); applications.remove(a); r.func_218657_a("identityApplications",applications); update(index,r); clearApplications(online); online.func_145747_a(new StringTextComponent("You joined " + r.func_74779_i("name") + "."), Util.field_240973_b_);
        } else { applications.remove(a); r.func_218657_a("identityApplications",applications); update(index,r); }
        return (accept ? "Accepted " : "Denied ") + applicant + ".";
    }
    /**
     * Removes matching applications from every faction, walking backwards so removals do not shift
     * unvisited entries, and commits only factions that changed. clowderCount and records are
     * reread from state each pass because every update replaces state.
     */
    private void clearApplications(ServerPlayerEntity player) { for (int i=0;i<state.func_74762_e("clowderCount");i++) { CompoundNBT r=record(state,i); ListNBT list=list(r,"identityApplications"); boolean changed=false; for(int j=list.size()-1;j>=0;j--) if (applicationMatches(list.func_150305_b(j), player)) { list.remove(j); changed=true; } if(changed){r.func_218657_a("identityApplications",list); update(i,r);} } }

    public String remove(ServerPlayerEntity actor, String target, boolean self) {
        // Leaving yourself needs level 1 and targets the actor; removing someone else needs level
        // 2 and a unique name match.
        int index=require(actor, self?1:2); CompoundNBT r=record(state,index); ListNBT members=list(r,"identityMembers"); int i=self?memberIndex(r,actor):namedIndex(members,target); FactionMemberRecord m=member(members.func_150305_b(i));
        if (m.role == FactionRole.OWNER) throw new IllegalArgumentException("The leader must transfer ownership or disband; the leader cannot be removed.");
        // An officer naming themselves is sent to the leave command instead of kicking.
        if (!self && i == memberIndex(r,actor)) throw new IllegalArgumentException("Use /c leave to leave your faction.");
        // The legacy name is removed before update so mirror does not bring it back.
        members.remove(i); r.func_218657_a("identityMembers",members); removeName(r,m.lastKnownName); update(index,r); return m.lastKnownName + " left the faction.";
    }

    public String rank(ServerPlayerEntity actor, String target, String rank) {
        // Only the leader (level 3) may change ranks, and the target must match exactly one member
        // name.
        int index=require(actor,3); CompoundNBT r=record(state,index); ListNBT members=list(r,"identityMembers"); int i=namedIndex(members,target);
        // On "owner", every current OWNER is made OFFICER before the target becomes OWNER, which
        // keeps one leader; naming the current leader leaves them leader.
        if ("owner".equals(rank)) { for(int j=0;j<members.size();j++) if(member(members.func_150305_b(j)).role==FactionRole.OWNER) members.func_150305_b(j).func_74778_a("role","OFFICER"); members.func_150305_b(i).func_74778_a("role","OWNER"); }
        else { FactionRole expected = "promote".equals(rank)?FactionRole.MEMBER:FactionRole.OFFICER; if(member(members.func_150305_b(i)).role!=expected) throw new IllegalArgumentException("This member cannot be "+rank+"d from the current rank."); members.func_150305_b(i).func_74778_a("role", "promote".equals(rank)?"OFFICER":"MEMBER"); }
        r.func_218657_a("identityMembers",members); update(index,r); notifyFaction(index,"Faction rank updated for " + target + "."); return "Faction rank updated.";
    }

    /**
     * Needs level 2; the limit is 1024 characters of the Java string.
     */
    public String motd(ServerPlayerEntity player, String motd) { int f=require(player,2); if (motd.length()>1024) throw new IllegalArgumentException("MOTD is too long."); CompoundNBT r=record(state,f); r.func_74778_a("motd",motd); update(f,r); return "Faction MOTD updated."; }
    /**
     * Reading applications needs level 2, reading members level 1; the list holds lastKnownName
     * values in stored order.
     */
    public List<String> names(ServerPlayerEntity player, boolean applications) { List<String> out=new ArrayList<>(); CompoundNBT r=record(state,require(player, applications?2:1)); ListNBT l=list(r,applications?"identityApplications":"identityMembers"); for(int i=0;i<l.size();i++) out.add(l.func_150305_b(i).func_74779_i("lastKnownName")); return out; }
    /**
     * Returns "<faction name> / <ROLE>", or a fixed message when the player has no resolved
     * faction.
     */
    public String membership(ServerPlayerEntity player) { int f=factionIndex(player); if(f<0) return "No resolved faction membership"; CompoundNBT r=record(state,f); return r.func_74779_i("name") + " / " + member(list(r,"identityMembers").func_150305_b(memberIndex(r,player))).role; }
    /**
     * Stores the player's current profile name when it differs, even only in case, removing the
     * old legacy name first so mirror does not keep it. The MOTD is then sent.
     */
    public void login(ServerPlayerEntity player) { int f=factionIndex(player); if(f>=0){CompoundNBT r=record(state,f); ListNBT members=list(r,"identityMembers"); int i=memberIndex(r,player); String oldName=members.func_150305_b(i).func_74779_i("lastKnownName"), currentName=player.func_146103_bH().getName(); if(!oldName.equals(currentName)){removeName(r,oldName); members.func_150305_b(i).func_74778_a("lastKnownName",currentName); r.func_218657_a("identityMembers",members); update(f,r);} player.func_145747_a(new StringTextComponent(r.func_74779_i("name")+": "+r.func_74779_i("motd")),Util.field_240973_b_);}
        // Matching applications in every faction get the current name too. A member's leftover
        // applications are cleared at the end.
        for(int i=0;i<state.func_74762_e("clowderCount");i++){CompoundNBT r=record(state,i); ListNBT a=list(r,"identityApplications"); boolean c=false; for(int j=0;j<a.size();j++) if(applicationMatches(a.func_150305_b(j),player) && !a.func_150305_b(j).func_74779_i("lastKnownName").equals(player.func_146103_bH().getName())){a.func_150305_b(j).func_74778_a("lastKnownName",player.func_146103_bH().getName()); c=true;} if(c){r.func_218657_a("identityApplications",a); update(i,r);}} if(f>=0) clearApplications(player); }

    /**
     * Only online players who resolve as members of the record are messaged, so offline members
     * receive nothing.
     */
    private void notifyFaction(int index, String message) { CompoundNBT r=record(state,index); for(ServerPlayerEntity p:server.func_184103_al().func_181057_v()) if(memberIndex(r,p)>=0) p.func_145747_a(new StringTextComponent(message),Util.field_240973_b_); }

    /**
     * Checks leader level and that the confirmation's key equals the faction name's key. Returns
     * copies of the identity members plus a MEMBER entry with no uuid for each legacy name not
     * found among them.
     */
    public List<CompoundNBT> disbandMembers(ServerPlayerEntity actor, String confirmation) { int index=require(actor,3); CompoundNBT r=record(state,index); if(!key(confirmation).equals(key(r.func_74779_i("name")))) throw new IllegalArgumentException("Confirm with /c disband <your faction name>."); List<CompoundNBT> out=new ArrayList<>(); ListNBT ms=list(r,"identityMembers"); for(int i=0;i<ms.size();i++) out.add(ms.func_150305_b(i).func_74737_b()); for(int i=0;i<r.func_74762_e("members");i++){String n=r.func_74779_i(Integer.toString(i)); boolean found=false; for(CompoundNBT m:out) if(m.func_74779_i("lastKnownName").equalsIgnoreCase(n)) found=true; if(!found&&!n.isEmpty()){CompoundNBT x=new CompoundNBT(); x.func_74778_a("lastKnownName",n); x.func_74778_a("role","MEMBER"); out.add(x);} } return out; }
    public String disband(ServerPlayerEntity actor, String confirmation) {
        // Validate the confirmation and leader authority before any change is made.
        disbandMembers(actor, confirmation);
        // The faction is resolved again after the checks above; nothing has been committed yet, so
        // the same index comes back.
        int f=require(actor,3); CompoundNBT removed=record(state,f); String name=removed.func_74779_i("name"), id=removed.func_74779_i("uuid");
        // Later records shift down one slot and the last slot is emptied. Example: with count 3
        // and f = 0, records 1 and 2 move to 0 and 1, slot 2 is cleared and the count becomes 2.
        CompoundNBT next=state.func_74737_b(); int count=next.func_74762_e("clowderCount"); for(int i=f;i<count-1;i++) put(next,i,record(next,i+1)); put(next,count-1,new CompoundNBT()); next.func_74768_a("clowderCount",count-1);
        // Territory matched by owner name has its zone set to 2 and its owner, owner uuid and city
        // id keys removed.
        for(int i=0;i<next.func_74762_e("territory_count");i++) if(next.func_74779_i("ownership_meta_"+i+"_owner").equals(name)) { next.func_74768_a("ownership_meta_"+i+"_zone",2); next.func_82580_o("ownership_meta_"+i+"_owner"); next.func_82580_o("ownership_meta_"+i+"_ownerUuid"); next.func_82580_o("cityId_meta_"+i); }
        // Market terminals are matched by faction uuid and walked backwards so removals keep later
        // indices valid.
        ListNBT market=next.func_150295_c("FactionMarketTerminals",10); for(int i=market.size()-1;i>=0;i--) if(market.func_150305_b(i).func_74779_i("factionId").equals(id)) market.remove(i);
        // References to the faction are removed from every remaining record, and the new tree is
        // validated before any commit.
        for(int i=0;i<next.func_74762_e("clowderCount");i++){CompoundNBT x=record(next,i); references(x,name,id,""); put(next,i,x);} validate(next);
        data.prepareEdit();
        // Cooldown timers are applied before commit because disbandMembers calls require, which
        // would fail once the faction is gone from state.
        PlayerLifecycle.timers(server).disband(disbandMembers(actor, confirmation)); commit(next); FactionRuntime.forgetFaction(server, id);
        server.func_241755_D_().func_217481_x().func_212775_b();
        return "Faction " + name + " disbanded. Creation cooldowns: leader 7 days, members 3 days.";
    }

    public String rename(ServerPlayerEntity player, String raw) {
        // Needs level 2. The renamed record is written into the copy next, and territory owners
        // holding the old name are given the new one.
        int f=require(player,2); String name=checkedName(raw); CompoundNBT r=record(state,f); String old=r.func_74779_i("name"); CompoundNBT next=state.func_74737_b(); r.func_74778_a("name",name); put(next,f,r);
        for(int i=0;i<next.func_74762_e("territory_count");i++) if(next.func_74779_i("ownership_meta_"+i+"_owner").equals(old)) next.func_74778_a("ownership_meta_"+i+"_owner",name);
        // Names held in other factions' lists are rewritten too. This path commits directly,
        // without update, so mirror and the schema version step do not run.
        for(int i=0;i<next.func_74762_e("clowderCount");i++){CompoundNBT x=record(next,i); references(x,old,r.func_74779_i("uuid"),name); put(next,i,x);} commit(next); return "Renamed faction to "+name+"."; }

    /**
     * Rewrites references to a faction in record r. A non-empty next renames old to next; an empty
     * next removes the references, including those stored by faction uuid id.
     */
    static void references(CompoundNBT r,String old,String id,String next) {
        // Each group gives the count key, the element key suffix and, for some groups, a paired
        // value suffix that moves with its element.
        String[][] groups={{"allies","ally"},{"activeWars","war"},{"defendingAllies","def"},{"surrenderReq","sreq"},{"ceaseReq","creq"},{"peaceReq","preq"},{"warDeclaredAt","wdecl_n","wdecl_t"},{"noWarUntil","nwu_n","nwu_t"},{"formerAllyNoWar","fanwu_n","fanwu_t"}};
        for(String[] g:groups) rewrite(r,g,old,next);
        // Relations, alliance offers, tribute and enemy lists keyed by faction uuid are cleared
        // only on removal; a rename keeps the uuid, so they stay valid.
        if (next.isEmpty()) {
            CompoundNBT relations = r.func_74775_l("nativeRelations");
            relations.func_82580_o(id);
            CompoundNBT offers = r.func_74775_l("nativeAllianceOffers");
            for (String actor : new ArrayList<>(offers.func_150296_c())) if (offers.func_74775_l(actor).func_74779_i("factionId").equals(id)) offers.func_82580_o(actor);
            if (r.func_74779_i("nativeTributeFactionId").equals(id)) { r.func_74778_a("nativeTributeFactionId", ""); r.func_74772_a("surrenderTributeUntil", 0); }
            rewrite(r, new String[]{"enemyFactionUuids", "enemyFactionUuid"}, id, "");
            rewrite(r, new String[]{"pendingEnemyRemovalTimes", "pendingEnemyUuid", "pendingEnemyTime"}, id, "");
            if (r.func_74779_i("surrenderTributeTo").equals(id)) { r.func_74778_a("surrenderTributeTo", ""); r.func_74772_a("surrenderTributeUntil", 0); }
        }
        // On rename a tribute target holding the old name takes the new one; on removal it is
        // emptied and its end time reset to 0.
        if (r.func_74779_i("surrenderTributeTo").equals(old) || next.isEmpty() && r.func_74779_i("surrenderTributeTo").equals(id)) {
            r.func_74778_a("surrenderTributeTo", next); if (next.isEmpty()) r.func_74772_a("surrenderTributeUntil", 0);
        }
        // enemy and suzerain fields holding the old name take the new name, or on removal the
        // constant string shown.
        for(String f:new String[]{"enemy","suzerain"}) if(r.func_74779_i(f).equals(old)) r.func_74778_a(f, next.isEmpty()?"nobody2584369":next);
    }

    /**
     * Dispatches admin actions by exact name and throws on anything else.
     */
    public String admin(ServerPlayerEntity admin, String action, String target) {
        // forcerename renames the faction of the admin calling it at level 1, skipping the level 2
        // check that rename applies.
        if(action.equals("forcerename")) return renameAt(require(admin,1),target);
        // forcejoin skips invitations but refuses factions with no identity members, which have no
        // resolved leader.
        if(action.equals("rename")) return rename(admin,target); if(action.equals("forcejoin")){ if(factionIndex(admin)>=0) throw new IllegalArgumentException("You are already in a faction."); int i=index(target); CompoundNBT f=record(state,i); ListNBT ms=list(f,"identityMembers"); if(ms.isEmpty()) throw new IllegalArgumentException("Resolve the faction's leader identity before joining it."); ms.add(newMember(admin,FactionRole.MEMBER)); f.func_218657_a("identityMembers",ms); update(i,f); clearApplications(admin); return "Joined " + f.func_74779_i("name") + "."; }
        // forcekick needs the target online; their own faction is found through require at level
        // 1, and the leader cannot be kicked.
        if(action.equals("forcekick")){ ServerPlayerEntity online=server.func_184103_al().func_152612_a(target); if(online==null) throw new IllegalArgumentException("The player must be online."); int i=require(online,1); CompoundNBT f=record(state,i); ListNBT ms=list(f,"identityMembers"); int ti=memberIndex(f,online); if(member(ms.func_150305_b(ti)).role==FactionRole.OWNER) throw new IllegalArgumentException("A leader cannot be kicked."); ms.remove(ti); f.func_218657_a("identityMembers",ms); removeName(f,online.func_146103_bH().getName()); update(i,f); FactionRuntime.cancel(online); return "Player removed from faction."; }
        // hijack demotes every OWNER to OFFICER and makes the admin OWNER within the admin's own
        // faction.
        if(action.equals("hijack")){ int i=require(admin,1); CompoundNBT f=record(state,i); ListNBT ms=list(f,"identityMembers"); if(member(ms.func_150305_b(memberIndex(f,admin))).role==FactionRole.OWNER) throw new IllegalArgumentException("You are already the leader."); for(int m=0;m<ms.size();m++) if(member(ms.func_150305_b(m)).role==FactionRole.OWNER) ms.func_150305_b(m).func_74778_a("role","OFFICER"); ms.func_150305_b(memberIndex(f,admin)).func_74778_a("role","OWNER"); f.func_218657_a("identityMembers",ms); update(i,f); return "Faction leadership assumed."; }
        throw new IllegalArgumentException("Unknown membership administrator action.");
    }
    /**
     * Same steps as rename, but for faction index f with no permission check of its own.
     */
    private String renameAt(int f,String raw){ String name=checkedName(raw); CompoundNBT r=record(state,f); String old=r.func_74779_i("name"); CompoundNBT next=state.func_74737_b(); r.func_74778_a("name",name); put(next,f,r); for(int i=0;i<next.func_74762_e("territory_count");i++) if(next.func_74779_i("ownership_meta_"+i+"_owner").equals(old)) next.func_74778_a("ownership_meta_"+i+"_owner",name); for(int i=0;i<next.func_74762_e("clowderCount");i++){CompoundNBT x=record(next,i); references(x,old,r.func_74779_i("uuid"),name); put(next,i,x);} commit(next); return "Renamed faction to "+name+"."; }
    /**
     * Compacts a numbered list in place: entries equal to old are dropped when next is empty or
     * renamed otherwise, paired values move with them, trailing keys are removed, and the count is
     * written only if it already existed. Example: allies [A, B, C] with old B and next empty
     * gives [A, C] and count 2.
     */
    private static void rewrite(CompoundNBT r,String[] g,String old,String next){ int c=r.func_74762_e(g[0]), j=0; for(int i=0;i<c;i++){String a=r.func_74779_i(i+"_"+g[1]); boolean same=a.equals(old); if(!same || !next.isEmpty()){ r.func_74778_a(j+"_"+g[1], same?next:a); if(g.length>2&&r.func_74764_b(i+"_"+g[2])) r.func_218657_a(j+"_"+g[2],r.func_74781_a(i+"_"+g[2]).func_74737_b()); j++; }} for(int i=j;i<c;i++) for(int f=1;f<g.length;f++) r.func_82580_o(i+"_"+g[f]); if(r.func_74764_b(g[0])) r.func_74768_a(g[0],j); }
}
