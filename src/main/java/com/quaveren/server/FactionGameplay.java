/*
 * Runs the server-side faction rules on an in-memory copy of the state held by FactionService. The
 * constructor loads every faction compound and the territory map. Commands, tile callbacks and
 * periodic tasks then validate their input and edit those compounds and territory records
 * directly. commit() writes the results back as one new state compound, rebuilding the legacy
 * count-indexed relation keys from the native relation compounds on the way. Tile and world
 * changes that must follow a saved state are queued in committedUpdates and run at the end of each
 * commit. Each get() builds a fresh instance from the state as it stands at that moment.
 */
package com.quaveren.server;

import com.quaveren.blocks.WarpTentBlock;
import com.quaveren.clowder.FactionRole;
import com.quaveren.config.FoundationConfig;
import com.quaveren.config.GameplayConfig;
import com.quaveren.data.CityLevel;
import com.quaveren.data.TerritoryKey;
import com.quaveren.data.TerritoryRecord;
import com.quaveren.main.Xenofactions;
import com.quaveren.tile.CityCenterTile;
import com.quaveren.tile.ConquestTile;
import com.quaveren.tile.WarpTentTile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Util;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.world.BlockEvent;

public final class FactionGameplay {

    final MinecraftServer server;
    /**
     * Source of the loaded state and the target of commit(); also resolves which faction slot a
     * player belongs to.
     */
    final FactionService members;
    /**
     * One compound per faction, loaded in slot order 0..clowderCount-1. commit() writes them back
     * by list position, so removing an entry moves every later faction down one slot.
     */
    final List<CompoundNBT> factions = new ArrayList<>();
    /**
     * Maps each territory cell to its record. All cells of one city carry the same cityId, and
     * several lookups here compare records by object identity, so callers must use the instances
     * stored in this map.
     */
    final Map<TerritoryKey, TerritoryRecord> territory;
    /**
     * Copy of the whole state taken at load time. Every commit starts from a fresh copy of it, so
     * top-level keys that the faction and territory code does not rewrite keep their load-time
     * values.
     */
    private final CompoundNBT rootEdits;
    /**
     * Set by any change to the territory map. Territory is serialised only when this is true;
     * otherwise the territory data inside the rootEdits copy is left untouched.
     */
    private boolean territoryChanged;
    /**
     * World and tile side effects queued during an operation. commit() runs them only after the
     * new state has been handed to FactionService, then empties the list so a later commit cannot
     * run them twice.
     */
    private final List<Runnable> committedUpdates = new ArrayList<>();

    /**
     * The factions list is filled before the territory is read, because the resolver passed to
     * TerritoryRecord.read calls find() to turn a stored owner name into a faction uuid. Names it
     * cannot resolve become "".
     */
    private FactionGameplay(MinecraftServer server) {
        this.server = server;
        members = FactionService.get(server);
        rootEdits = members.state.func_74737_b();
        for(int i = 0; i < members.state.func_74762_e("clowderCount"); i++)
            factions.add(FactionService.record(members.state, i));
        territory = TerritoryRecord.read(members.state, name -> {
            CompoundNBT f = find(name);
            return f == null ? "" : id(f);
        });
    }

    /**
     * "" stands for no faction throughout this class, and both a null compound and a faction
     * without a stored uuid produce it.
     */
    static String id(CompoundNBT f) {
        return f == null ? "" : f.func_74779_i("uuid");
    }

    /**
     * The state is not cached. Each call reloads it, so an instance sees only the changes
     * committed before it was created.
     */
    public static FactionGameplay get(MinecraftServer server) {
        return new FactionGameplay(server);
    }

    /**
     * Matches the exact uuid or, failing that, the canonical faction name without regard to case.
     * The first faction in list order wins. Null or empty input returns null before any
     * comparison.
     */
    public CompoundNBT find(String nameOrUuid) {
        if(nameOrUuid == null || nameOrUuid.isEmpty()) return null;
        for(CompoundNBT f : factions)
            if(id(f).equals(nameOrUuid)
                    || FactionService.canonical(f.func_74779_i("name")).equalsIgnoreCase(
                            FactionService.canonical(nameOrUuid))) return f;
        return null;
    }

    /**
     * Returns a faction only when the player belongs to exactly one. Membership in two factions,
     * or an IllegalArgumentException from memberIndex, is treated as ambiguous and gives null
     * instead of picking one.
     */
    public CompoundNBT faction(ServerPlayerEntity player) {
        CompoundNBT match = null;
        try {
            for(CompoundNBT f : factions) if(members.memberIndex(f, player) >= 0) {
                if(match != null) return null;
                match = f;
            }
        } catch(IllegalArgumentException ambiguous) {
            return null;
        }
        return match;
    }

    /**
     * FactionService.require returns a slot index, which is used directly on factions because both
     * were loaded from the same state in slot order. Callers pass 1, 2 or 3 as the minimum rank
     * for the command.
     */
    public CompoundNBT require(ServerPlayerEntity player, int minimum) {
        return factions.get(members.require(player, minimum));
    }

    /**
     * Reads the member's role string at the same index that memberIndex reports and maps it
     * through FactionRole. A player without a single faction ranks 0, which fails every rank check
     * here (the lowest used is 2).
     */
    public int rank(ServerPlayerEntity player) {
        CompoundNBT f = faction(player);
        if(f == null) return 0;
        int slot = members.memberIndex(f, player);
        return FactionRole.valueOf(f.func_150295_c("identityMembers", 10).func_150305_b(slot)
                .func_74779_i("role")).getPermissionLevel();
    }

    /**
     * Converts a world into the integer dimension id that territory keys and faction fields store.
     * It throws instead of guessing when the world has no configured mapping.
     */
    public static int dimension(World world) {
        Integer dim = FoundationConfig.legacyId(world.func_234923_W_().func_240901_a_());
        if(dim == null) throw new IllegalArgumentException(
                "Configure an explicit legacy dimension mapping for "
                        + world.func_234923_W_().func_240901_a_());
        return dim;
    }

    /**
     * Reverse of dimension(). It scans the "id=resource" entries in FoundationConfig.DIMENSIONS,
     * so an entry such as "-1=minecraft:the_nether" turns world(-1) into a lookup of that registry
     * key. Zero matches, two matches, or a server without that world all throw.
     */
    public ServerWorld world(int dimension) {
        ResourceLocation key = null;
        for(String entry : FoundationConfig.DIMENSIONS.get()) {
            String[] parts = entry.split("=", -1);
            if(Integer.parseInt(parts[0]) != dimension) continue;
            if(key != null) throw new IllegalArgumentException(
                    "Ambiguous legacy dimension mapping: " + dimension);
            key = new ResourceLocation(parts[1]);
        }
        if(key == null) throw new IllegalArgumentException(
                "No native mapping for legacy dimension " + dimension);
        ServerWorld world = server.func_71218_a(
                RegistryKey.func_240903_a_(Registry.field_239699_ae_, key));
        if(world == null) throw new IllegalArgumentException("The destination dimension is unavailable.");
        return world;
    }

    /**
     * Unlike dimension(), an unmapped world gives null here (treated as wilderness by zone())
     * rather than an exception. The block position is turned into a cell key with
     * TerritoryKey.lookup.
     */
    public TerritoryRecord at(World world, BlockPos position) {
        Integer dim = FoundationConfig.legacyId(world.func_234923_W_().func_240901_a_());
        return dim == null ? null : territory.get(
                TerritoryKey.lookup(dim, position.func_177958_n(), position.func_177952_p()));
    }

    public TerritoryRecord territoryAt(TerritoryKey key) {
        return territory.get(key);
    }

    /**
     * Only zone 3 records have an owner. The owner is resolved from the faction uuid, or from
     * legacyOwner when faction is empty; find() accepts either a name or a uuid. The result is
     * null when the faction no longer exists.
     */
    public CompoundNBT owner(TerritoryRecord record) {
        return record == null || record.zone != 3 ? null
                : find(record.faction.isEmpty() ? record.legacyOwner : record.faction);
    }

    /**
     * Zones as used in this class are 0 safe, 1 war, 2 wild and 3 claimed. A missing record, or a
     * claim whose owner no longer resolves, counts as 2, so orphaned claims act as wilderness for
     * building, placement and warps.
     */
    public int zone(TerritoryRecord record) {
        if(record == null || record.zone == 3 && owner(record) == null) return 2;
        return record.zone;
    }

    /**
     * Compares owners by reference to the compound in factions, so f must come from this
     * instance's list. The LinkedHashMap keyed by cityId keeps one record per city, the first one
     * met in territory order.
     */
    public List<TerritoryRecord> cities(CompoundNBT f) {
        Map<String, TerritoryRecord> cities = new LinkedHashMap<>();
        for(TerritoryRecord record : territory.values())
            if(record.city() && owner(record) == f) cities.put(record.cityId, record);
        return new ArrayList<>(cities.values());
    }

    /**
     * Finds the map entry that holds this exact record object. A copy, or a record that has
     * already been removed from territory, throws even if its fields are equal.
     */
    private int cityDimension(TerritoryRecord city) {
        for(Map.Entry<TerritoryKey, TerritoryRecord> e : territory.entrySet())
            if(e.getValue() == city) return e.getKey().dimension;
        throw new IllegalArgumentException("The city has no territory.");
    }

    /**
     * Accepts either the exact cityId or the city name without regard to case, searching only the
     * cities that f owns. It throws rather than returning null, so callers can chain on the
     * result.
     */
    public TerritoryRecord city(CompoundNBT f, String text) {
        for(TerritoryRecord city : cities(f))
            if(city.cityId.equals(text) || city.name.equalsIgnoreCase(text)) return city;
        throw new IllegalArgumentException("Unknown owned city: " + text);
    }

    /**
     * Builds the next state from a fresh copy of rootEdits. Slots left over from a larger faction
     * count (for example after a deletion) are overwritten with empty compounds. The count is set,
     * each faction's legacy relation keys are rebuilt, and each faction is stored. Territory is
     * written only if it changed, with uuids resolved back to names for the legacy fields.
     * FactionService is called only when the result differs from its current state, and the queued
     * updates run afterwards.
     */
    public void commit() {
        CompoundNBT next = rootEdits.func_74737_b();
        for(int i = factions.size(); i < next.func_74762_e("clowderCount"); i++)
            FactionService.put(next, i, new CompoundNBT());
        next.func_74768_a("clowderCount", factions.size());
        for(int i = 0; i < factions.size(); i++) {
            // mirrorRelations must run before the compound is stored, so the legacy lists written
            // into the state match the native relations.
            mirrorRelations(factions.get(i));
            FactionService.put(next, i, factions.get(i));
        }
        if(territoryChanged) TerritoryRecord.write(next, territory, uuid -> {
            CompoundNBT f = find(uuid);
            return f == null ? "" : f.func_74779_i("name");
        });
        if(!next.equals(members.state)) members.commit(next);
        // Runs after members.commit, so tile owners and flags change only once the state that
        // describes them has been handed over.
        for(Runnable update : committedUpdates) update.run();
        committedUpdates.clear();
    }

    /**
     * Sends only to online players whose membership FactionService reports for f. A null faction
     * sends nothing.
     */
    public void notify(CompoundNBT f, String message) {
        if(f == null) return;
        for(ServerPlayerEntity player : server.func_184103_al().func_181057_v())
            if(members.memberIndex(f, player) >= 0) message(player, message);
    }

    public static void message(ServerPlayerEntity player, String message) {
        player.func_145747_a(new StringTextComponent(message), Util.field_240973_b_);
    }

    /**
     * Goes to every online player as a system message, unlike notify(), which targets one
     * faction's members.
     */
    private void broadcast(String message) {
        server.func_184103_al().func_232641_a_(
                new StringTextComponent(message), ChatType.SYSTEM, Util.field_240973_b_);
    }

    /**
     * The position's cell must be a city cell whose stored faction uuid is f's uuid and whose
     * cityId is the designated capital. The owner is compared through the raw faction field, not
     * owner(), so legacyOwner-only records never count as a capital.
     */
    public boolean capital(CompoundNBT f, int dimension, BlockPos position) {
        TerritoryRecord record = territory.get(TerritoryKey.lookup(dimension, position.func_177958_n(), position.func_177952_p()));
        return f != null && f.func_74767_n("capitalDesignated") && record != null
                && record.city() && id(f).equals(record.faction)
                && record.cityId.equals(f.func_74779_i("capitalCityId"));
    }

    /**
     * A home is valid only while homeSet is true, claims are still enabled in homeDim, and the
     * stored home block still lies in the current capital. Losing the capital or moving the city
     * can therefore invalidate it.
     */
    public boolean validHome(CompoundNBT f) {
        return f != null && f.func_74767_n("homeSet")
                && GameplayConfig.claims(f.func_74762_e("homeDim"))
                && capital(f, f.func_74762_e("homeDim"), home(f));
    }

    /**
     * Absent coordinates read as 0, so an unset home resolves to the origin block. Callers check
     * homeSet or validHome first.
     */
    public static BlockPos home(CompoundNBT f) {
        return new BlockPos(f.func_74762_e("homeX"), f.func_74762_e("homeY"), f.func_74762_e("homeZ"));
    }

    /**
     * Brings derived faction fields back in line with the territory after any change. First
     * citiesFounded is recounted. Then, if the designated capital city no longer exists, the
     * capital, home and market terminals are cleared. Finally, if the home is no longer valid,
     * homeSet is cleared and any running build grace ends with a notice. The capital step must
     * come first so that validHome sees the cleared capital.
     */
    private void reconcile(CompoundNBT f) {
        List<TerritoryRecord> cities = cities(f);
        f.func_74768_a("citiesFounded", cities.size());
        if(f.func_74767_n("capitalDesignated")) {
            boolean exists = false;
            for(TerritoryRecord city : cities)
                if(city.cityId.equals(f.func_74779_i("capitalCityId"))) exists = true;
            if(!exists) {
                f.func_74778_a("capitalCityId", "");
                f.func_74757_a("capitalDesignated", false);
                f.func_74757_a("homeSet", false);
                clearTerminal(f);
            }
        }
        if(!validHome(f)) {
            f.func_74757_a("homeSet", false);
            if(grace(f)) {
                f.func_74772_a("buildGraceUntil", 0L);
                notify(f, "Build grace ended because the capital home is no longer valid.");
            }
        }
    }

    /**
     * Walks the list from the end so that removing entry i does not shift entries that are still
     * to be checked.
     */
    private void clearTerminal(CompoundNBT f) {
        ListNBT terminals = rootEdits.func_150295_c("FactionMarketTerminals", 10);
        for(int i = terminals.size() - 1; i >= 0; i--)
            if(id(f).equals(terminals.func_150305_b(i).func_74779_i("factionId")))
                terminals.remove(i);
    }

    /**
     * An empty city text is a query that rank 1 may run; changing the capital needs rank 3.
     */
    public String capitalCommand(ServerPlayerEntity player, String cityText) {
        CompoundNBT f = require(player, cityText.isEmpty() ? 1 : 3);
        if(cityText.isEmpty()) {
            String name = "Not designated";
            for(TerritoryRecord city : cities(f))
                if(city.cityId.equals(f.func_74779_i("capitalCityId"))) name = city.name;
            // Rounds the remaining cooldown up to whole minutes and clamps it to 0 once the
            // cooldown has passed. Example: 90,000 ms left gives (90,000 + 59,999) / 60,000 = 2
            // minutes.
            long minutes = Math.max(0L, (f.func_74763_f("capitalChangeAfter")
                    - System.currentTimeMillis() + 59_999L) / 60_000L);
            return "Capital: " + name + ". Cooldown: " + minutes + " minutes.";
        }
        TerritoryRecord city = city(f, cityText);
        if(city.cityId.equals(f.func_74779_i("capitalCityId")))
            throw new IllegalArgumentException("That city is already the capital.");
        if(f.func_74763_f("capitalChangeAfter") > System.currentTimeMillis())
            throw new IllegalArgumentException("The capital change cooldown is still active.");
        // The cooldown starts when the change is made. reconcile() then clears the home, because
        // the old home lies outside the new capital; this is why the notice asks members to set a
        // home there.
        f.func_74778_a("capitalCityId", city.cityId);
        f.func_74757_a("capitalDesignated", true);
        f.func_74772_a("capitalChangeAfter", System.currentTimeMillis()
                + GameplayConfig.hours("capitalChangeCooldownHours"));
        reconcile(f);
        clearTerminal(f);
        commit();
        notify(f, "Capital changed to " + city.name + ". Set a home there.");
        return "Capital updated.";
    }

    /**
     * Only chunk offsets from -6 to 6 are tried, so radii above 6 are clipped to that 13 by 13
     * grid, and a radius of 0 yields no cells. Example: radius 2 accepts offsets with x²+z² < 4,
     * namely the centre, four edge neighbours and four diagonals, which makes 9 cells.
     */
    public static Set<TerritoryKey> shape(int dimension, BlockPos center, int radius) {
        Set<TerritoryKey> result = new LinkedHashSet<>();
        for(int x = -6; x <= 6; x++) for(int z = -6; z <= 6; z++)
            if(x * x + z * z < radius * radius)
                result.add(TerritoryKey.generated(dimension,
                        center.func_177958_n() + x * 16,
                        center.func_177952_p() + z * 16));
        return result;
    }

    /**
     * Y must be from 45 to 200 inclusive. Each of the 25 columns in the 5 by 5 square must have
     * sky access one block above the centre level and a block with a solid upward face one block
     * below it.
     */
    public void foundation(ServerWorld world, BlockPos center) {
        if(center.func_177956_o() < 45 || center.func_177956_o() > 200) throw new IllegalArgumentException(
                "City Centers must be between Y 45 and Y 200.");
        for(int x = -2; x <= 2; x++) for(int z = -2; z <= 2; z++) {
            BlockPos foot = center.func_177982_a(x, -1, z);
            if(!world.func_226660_f_(center.func_177982_a(x, 1, z))
                    || !world.func_180495_p(foot).func_224755_d(world, foot, Direction.UP))
                throw new IllegalArgumentException(
                        "A City Center needs a solid, sky-accessible 5 by 5 foundation.");
        }
    }

    /**
     * Two rules are checked. First, the new centre must be far enough from every other city in the
     * dimension. Second, no cell of the radius for the given level may hold land that blocks
     * placement. ignoredCity exempts the city being upgraded or moved from both checks, so its own
     * cells do not block it. With chunksOnly the origin is the raw chunk coordinate (x >> 4, z >>
     * 4) rather than a generated key.
     */
    private void placement(int dimension, BlockPos center, int level,
            String ignoredCity, boolean chunksOnly) {
        if(!GameplayConfig.claims(dimension)) throw new IllegalArgumentException(
                "City claims are disabled in this dimension.");
        TerritoryKey origin = chunksOnly
                ? new TerritoryKey(dimension, center.func_177958_n() >> 4,
                        center.func_177952_p() >> 4)
                : TerritoryKey.generated(dimension,
                        center.func_177958_n(), center.func_177952_p());
        Set<String> seen = new LinkedHashSet<>();
        for(Map.Entry<TerritoryKey, TerritoryRecord> entry : territory.entrySet()) {
            TerritoryRecord other = entry.getValue();
            // seen.add keeps each other city to one spacing check, even though it has many cells
            // in the map.
            if(entry.getKey().dimension == dimension && other.city()
                    && !other.cityId.equals(ignoredCity) && seen.add(other.cityId)) {
                TerritoryKey otherCenter = TerritoryKey.generated(dimension,
                        other.center.func_177958_n(), other.center.func_177952_p());
                // Spacing is the straight-line distance between the two centre cells, in cell
                // units. Example: offsets of 3 and 4 cells give 5.0, which fails if
                // minimumCitySpacingChunks is 6.
                if(Math.hypot(origin.x - otherCenter.x, origin.z - otherCenter.z)
                        < GameplayConfig.n("minimumCitySpacingChunks"))
                    throw new IllegalArgumentException("City Center is too close to "
                            + other.name + ".");
            }
        }
        for(TerritoryKey cell : shape(dimension, center,
                (int) GameplayConfig.level("cityRadii", level))) {
            TerritoryRecord existing = territory.get(cell);
            // A cell blocks placement when its effective zone is not 2 and its cityId differs from
            // ignoredCity.
            if(existing != null && zone(existing) != 2
                    && !existing.cityId.equals(ignoredCity)) throw new IllegalArgumentException(
                            "The city radius intersects another city, faction claim or protected zone.");
        }
    }

    /**
     * Replaces all of a city's cells with the shape for the given level around center. Records for
     * cells that stay in the city are copied first, so fields this method does not set survive the
     * rebuild. The overlap check runs before anything is removed, so a failure leaves the map
     * unchanged. Cells outside the new shape are dropped.
     */
    private void rebuild(TerritoryRecord city, int dimension, BlockPos center, int level) {
        Set<TerritoryKey> cells = shape(dimension, center,
                (int) GameplayConfig.level("cityRadii", level));
        Map<TerritoryKey, TerritoryRecord> preserved = new LinkedHashMap<>();
        for(Map.Entry<TerritoryKey, TerritoryRecord> e : territory.entrySet())
            if(e.getValue().cityId.equals(city.cityId))
                preserved.put(e.getKey(), e.getValue().copy());
        for(TerritoryKey cell : cells) {
            TerritoryRecord existing = territory.get(cell);
            if(existing != null && zone(existing) != 2
                    && !existing.cityId.equals(city.cityId)) throw new IllegalArgumentException(
                            "City territory overlaps occupied land.");
        }
        territory.entrySet().removeIf(e -> e.getValue().cityId.equals(city.cityId));
        for(TerritoryKey cell : cells) {
            // Every field that ties a cell to the city is overwritten, including conquest = false,
            // so a rebuilt cell is always a plain zone 3 city cell at the new level.
            TerritoryRecord record = preserved.getOrDefault(cell, new TerritoryRecord());
            record.zone = 3;
            record.conquest = false;
            record.center = center;
            record.cityId = city.cityId;
            record.name = city.name;
            record.faction = city.faction;
            record.level = level;
            territory.put(cell, record);
        }
        territoryChanged = true;
    }

    /**
     * Trims the name, enforces the configured length range and rejects control characters. When
     * uniqueness is enabled, names are compared without regard to case against every city except
     * existingCityId, so renaming a city to its own name is allowed.
     */
    private String cityName(String requested, String existingCityId) {
        String name = requested.trim();
        if(name.length() < GameplayConfig.i("claimNameMinLength")
                || name.length() > GameplayConfig.i("claimNameMaxLength")
                || name.chars().anyMatch(Character::isISOControl))
            throw new IllegalArgumentException("Invalid city name length or characters.");
        if(GameplayConfig.b("claimNameRequireUnique")) for(TerritoryRecord city : territory.values())
            if(city.city() && city.name.equalsIgnoreCase(name)
                    && !city.cityId.equals(existingCityId))
                throw new IllegalArgumentException("That city name is already taken.");
        return name;
    }

    /**
     * The first city is free. Each later one costs the level-0 upgrade cost times (1 + existing ×
     * growth). Example: a base of 100, growth of 0.5 and 2 existing cities give 100 × 2.0 = 200.
     */
    private float foundingCost(CompoundNBT f) {
        int existing = cities(f).size();
        return existing == 0 ? 0.0F : GameplayConfig.level("cityUpgradeCosts", 0)
                * (float) (1.0 + existing * GameplayConfig.n("cityFoundingCostGrowth"));
    }

    /**
     * Founding is refused during a war or a pending move. Prestige must cover the cost, and once
     * the faction owns cities, current upkeep plus the new level-0 upkeep must fit in the prestige
     * left after paying. Example: prestige 500, cost 200, prestigeReq 250 and upkeep 60 give 310 >
     * 300, so founding is rejected. The first city skips the upkeep test.
     */
    private void foundingCapacity(CompoundNBT f) {
        float cost = foundingCost(f);
        float upkeep = GameplayConfig.level("cityUpkeep", 0);
        if(activeWars(f) || pending(f)) throw new IllegalArgumentException(
                "City Centers cannot be founded during war or a pending move.");
        if(f.func_74760_g("prestige") < cost
                || !cities(f).isEmpty() && f.func_74760_g("prestigeReq") + upkeep
                > f.func_74760_g("prestige") - cost) throw new IllegalArgumentException(
                        "Founding requires " + cost + " prestige and " + upkeep + " upkeep capacity.");
    }

    /**
     * Only hands out the City Center item with the name stored in its tag; nothing is charged or
     * claimed until found() runs for the placed tile. The name and capacity are checked here so
     * the player learns of problems early.
     */
    public String claim(ServerPlayerEntity player, String requestedName) {
        CompoundNBT f = require(player, 1);
        String name = cityName(requestedName, "");
        foundingCapacity(f);
        // When survival recipes are off, this command is the only source of the item, and a player
        // may hold just one City Center in the main inventory.
        if(!GameplayConfig.b("enableSurvivalRecipes")) for(ItemStack stored : player.field_71071_by.field_70462_a)
            if(stored.func_77973_b() == Xenofactions.CITY_ITEM.get())
                throw new IllegalArgumentException(
                        "You already have a City Center in your inventory.");
        ItemStack stack = new ItemStack(Xenofactions.CITY_ITEM.get());
        stack.func_196082_o().func_74778_a("cityName", name);
        stack.func_200302_a(new StringTextComponent("City Center: " + name));
        // A full inventory aborts before anything is marked changed, so no state is affected.
        if(!player.field_71071_by.func_70441_a(stack))
            throw new IllegalArgumentException("Make room for the City Center first.");
        player.field_71071_by.func_70296_d();
        return "Place the City Center to found " + name + ". Founding cost: "
                + foundingCost(f) + " prestige.";
    }

    /**
     * Placement-time checks: the same rules found() applies, plus a BUILD permission check for the
     * placing player, so the block is refused before it is set.
     */
    public void checkFounding(ServerPlayerEntity player, ServerWorld world,
            BlockPos center, String requestedName) {
        CompoundNBT f = require(player, 1);
        cityName(requestedName, "");
        foundingCapacity(f);
        foundation(world, center);
        placement(dimension(world), center, 0, "", false);
        if(!canEdit(player, center, "BUILD", world))
            throw new IllegalArgumentException("You cannot place a City Center here.");
    }

    /**
     * Called from the placed tile. Every check is repeated because prestige, territory or wars may
     * have changed since checkFounding. The cost is computed before rebuild() adds the new city,
     * so cities(f) still counts only the existing ones. The tile is marked registered only after
     * commit returns.
     */
    public void found(CityCenterTile tile) {
        CompoundNBT f = find(tile.factionId);
        if(f == null) throw new IllegalArgumentException("The founding faction no longer exists.");
        ServerWorld world = (ServerWorld) tile.func_145831_w();
        int dimension = dimension(world);
        tile.cityName = cityName(tile.cityName, "");
        foundingCapacity(f);
        foundation(world, tile.func_174877_v());
        placement(dimension, tile.func_174877_v(), 0, "", false);
        float cost = foundingCost(f);
        addPrestige(f, -cost);
        tile.cityId = UUID.randomUUID().toString();
        tile.cityLevel = 0;
        TerritoryRecord city = new TerritoryRecord();
        city.zone = 3;
        city.faction = id(f);
        city.cityId = tile.cityId;
        city.name = tile.cityName;
        rebuild(city, dimension, tile.func_174877_v(), 0);
        // Each registered city adds the configured generation and its level's upkeep. capture,
        // capturingOwner, removeCity, transfer and setZones add or subtract the same amounts when
        // a city changes hands or disappears.
        infrastructure(f, (float) GameplayConfig.n("cityCenterPrestigeGeneration"),
                GameplayConfig.level("cityUpkeep", 0));
        f.func_74768_a("flags", f.func_74762_e("flags") + 1);
        // A faction's first city becomes its capital automatically; later cities leave an existing
        // capital alone.
        if(!f.func_74767_n("capitalDesignated")) {
            f.func_74778_a("capitalCityId", tile.cityId);
            f.func_74757_a("capitalDesignated", true);
        }
        reconcile(f);
        commit();
        tile.registered = true;
        tile.func_70296_d();
        notify(f, "Founded " + tile.cityName + ".");
    }

    /**
     * Registers an existing City Center tile for the faction named in tile.factionId. It checks
     * the foundation but not city spacing, and rebuilds the territory at the tile's stored level.
     * Generation, upkeep and the flag count are added only when the tile was not yet registered,
     * so capturingOwner, which already added them, is not counted twice.
     */
    public void capture(CityCenterTile tile) {
        CompoundNBT f = find(tile.factionId);
        if(f == null) throw new IllegalArgumentException("No capturing faction.");
        ServerWorld world = (ServerWorld) tile.func_145831_w();
        foundation(world, tile.func_174877_v());
        if(tile.cityId.isEmpty()) tile.cityId = UUID.randomUUID().toString();
        TerritoryRecord city = new TerritoryRecord();
        city.cityId = tile.cityId;
        city.name = tile.cityName;
        city.faction = id(f);
        rebuild(city, dimension(world), tile.func_174877_v(), tile.cityLevel);
        if(!tile.registered) {
            infrastructure(f, (float) GameplayConfig.n("cityCenterPrestigeGeneration"),
                    GameplayConfig.level("cityUpkeep", tile.cityLevel));
            f.func_74768_a("flags", f.func_74762_e("flags") + 1);
        }
        reconcile(f);
        commit();
        tile.registered = true;
        tile.func_70296_d();
        notify(f, "Captured City Center " + tile.cityName + ".");
    }

    /**
     * Moves a City Center tile to a new faction. A registered former owner loses the city's
     * generation and upkeep, one flag, 5% of its prestige and the city's territory, and any
     * pending relocation is cancelled. The capturing faction gains generation, upkeep and a flag.
     * The tile itself is changed only after commit.
     */
    public void capturingOwner(CityCenterTile tile, String capturingFactionUuid) {
        CompoundNBT former = find(tile.factionId);
        CompoundNBT f = find(capturingFactionUuid);
        if(f == null) throw new IllegalArgumentException("The capturing faction no longer exists.");
        if(tile.registered && former != null) {
            infrastructure(former, -(float) GameplayConfig.n("cityCenterPrestigeGeneration"),
                    -GameplayConfig.level("cityUpkeep", tile.cityLevel));
            former.func_74768_a("flags", Math.max(0, former.func_74762_e("flags") - 1));
            // Multiplies by 0.95 and rounds down to one decimal. Example: 123.45 gives
            // floor(1172.7...) / 10 = 117.2. The same formula is used for every city loss in this
            // class.
            former.func_74776_a("prestige", (float) (Math.floor(
                    former.func_74760_g("prestige") * 0.95D * 10.0D) / 10.0D));
            if(territory.entrySet().removeIf(e -> e.getValue().cityId.equals(tile.cityId)))
                territoryChanged = true;
            clearMove(former);
            reconcile(former);
        }
        infrastructure(f, (float) GameplayConfig.n("cityCenterPrestigeGeneration"),
                GameplayConfig.level("cityUpkeep", tile.cityLevel));
        f.func_74768_a("flags", f.func_74762_e("flags") + 1);
        commit();
        tile.factionId = capturingFactionUuid;
        tile.registered = true;
        tile.func_70296_d();
    }

    /**
     * Loads the chunk at the city centre first, so the tile entity can be read even when no player
     * is nearby. The tile counts only if both its cityId and its faction uuid still match the
     * territory record.
     */
    public CityCenterTile cityTile(TerritoryRecord city) {
        ServerWorld world = world(cityDimension(city));
        world.func_175726_f(city.center);
        TileEntity entity = world.func_175625_s(city.center);
        if(entity instanceof CityCenterTile && ((CityCenterTile) entity).cityId.equals(city.cityId)
                && ((CityCenterTile) entity).factionId.equals(city.faction)) return (CityCenterTile) entity;
        throw new IllegalArgumentException("The City Center no longer matches this city.");
    }

    /**
     * Officers may rename when the config allows it; otherwise rank 3 is needed. cityTile() is
     * fetched before any record changes, so a missing or mismatched tile aborts with the territory
     * untouched. The tile name is updated after commit.
     */
    public String renameCity(ServerPlayerEntity player, String requestedName) {
        CompoundNBT f = require(player, GameplayConfig.b("claimRenameOfficersAllowed") ? 2 : 3);
        TerritoryRecord city = at(player.field_70170_p, player.func_233580_cy_());
        if(city == null || !city.city() || !id(f).equals(city.faction))
            throw new IllegalArgumentException("Stand in one of your city claims.");
        String name = cityName(requestedName, city.cityId);
        CityCenterTile tile = cityTile(city);
        for(TerritoryRecord record : territory.values())
            if(record.cityId.equals(city.cityId)) record.name = name;
        territoryChanged = true;
        commit();
        tile.cityName = name;
        tile.func_70296_d();
        return "City renamed to " + name + ".";
    }

    /**
     * Needs rank 2 and the player standing in one of the faction's city cells. The first call only
     * describes the cost; FactionRuntime.confirm must see the same faction, city and level key
     * again to proceed.
     */
    public String upgrade(ServerPlayerEntity player) {
        CompoundNBT f = require(player, 2);
        TerritoryRecord city = at(player.field_70170_p, player.func_233580_cy_());
        if(city == null || !city.city() || !city.faction.equals(id(f)))
            throw new IllegalArgumentException("Stand inside one of your city claims.");
        CityCenterTile tile = cityTile(city);
        int next = tile.cityLevel + 1;
        // Levels run from 0 to 4; there is nothing above 4.
        if(next > 4) throw new IllegalArgumentException("This city is already a Capital.");
        float cost = GameplayConfig.level("cityUpgradeCosts", next);
        float upkeep = GameplayConfig.level("cityUpkeep", next);
        if(!FactionRuntime.confirm(server, player,
                "upgrade:" + id(f) + ":" + city.cityId + ":" + next)) return "Upgrade " + city.name
                        + " to " + CityLevel.at(next).display + " for " + cost + " prestige and "
                        + upkeep + " upkeep. Repeat /c city upgrade within 10 seconds.";
        // The current level's upkeep is swapped for the next one before comparing with the
        // prestige left after paying. Example: prestige 1000, cost 300, prestigeReq 500, old
        // upkeep 50 and new upkeep 120 give 570 ≤ 700, so the upgrade goes ahead.
        if(f.func_74760_g("prestige") < cost || f.func_74760_g("prestigeReq")
                - GameplayConfig.level("cityUpkeep", tile.cityLevel) + upkeep
                > f.func_74760_g("prestige") - cost)
            throw new IllegalArgumentException("Insufficient prestige or upkeep capacity.");
        // Placement is checked at the next level's larger radius, ignoring the city's own cells,
        // before rebuild() claims them.
        placement(cityDimension(city), city.center, next, city.cityId, false);
        rebuild(city, cityDimension(city), city.center, next);
        addPrestige(f, -cost);
        // Generation is unchanged; only the difference between the two levels' upkeep is added.
        infrastructure(f, 0.0F, upkeep - GameplayConfig.level("cityUpkeep", tile.cityLevel));
        reconcile(f);
        commit();
        tile.cityLevel = next;
        tile.func_70296_d();
        return "City upgraded to " + CityLevel.at(next).display + ".";
    }

    /**
     * Unregistered tiles or tiles without a city id never added anything, so there is nothing to
     * undo. Territory is removed even when the faction no longer exists, and commit runs in both
     * cases.
     */
    public void removeCity(CityCenterTile tile, boolean loss) {
        if(!tile.registered || tile.cityId.isEmpty()) return;
        CompoundNBT f = find(tile.factionId);
        boolean removedTerritory = territory.entrySet().removeIf(
                entry -> entry.getValue().cityId.equals(tile.cityId));
        if(removedTerritory) territoryChanged = true;
        if(f != null) {
            infrastructure(f, -(float) GameplayConfig.n("cityCenterPrestigeGeneration"),
                    -GameplayConfig.level("cityUpkeep", tile.cityLevel));
            f.func_74768_a("flags", Math.max(0, f.func_74762_e("flags") - 1));
            if(loss) f.func_74776_a("prestige", (float) (Math.floor(
                    f.func_74760_g("prestige") * 0.95D * 10.0D) / 10.0D));
            // Cancels a pending relocation only when it was moving this city.
            if(tile.cityId.equals(f.func_74779_i("relocationCityId"))) clearMove(f);
            reconcile(f);
        }
        commit();
    }

    /**
     * A transfer through the public entry always counts as a loss for the old owner (the 5%
     * prestige cut); merge() uses the private overload without it.
     */
    public void transfer(TerritoryRecord city, CompoundNBT newOwner) {
        transfer(city, newOwner, true);
    }

    /**
     * Reassigns every cell of the city to newOwner and moves the city's generation, upkeep and
     * flag between the two factions. It does not commit; callers commit afterwards. cityTile()
     * runs before any change, so a mismatched tile aborts cleanly. The tile owner update is queued
     * until after commit, using copies of the dimension, centre and ids, so later edits to the
     * record cannot change what is applied.
     */
    private void transfer(TerritoryRecord city, CompoundNBT newOwner, boolean loss) {
        CompoundNBT oldOwner = owner(city);
        if(oldOwner == newOwner) return;
        int dimension = cityDimension(city);
        CityCenterTile tile = cityTile(city);
        for(TerritoryRecord record : territory.values())
            if(record.cityId.equals(city.cityId)) record.faction = id(newOwner);
        territoryChanged = true;
        if(oldOwner != null) {
            // Any pending relocation of the old owner is cancelled, not only one for this city.
            clearMove(oldOwner);
            infrastructure(oldOwner, -(float) GameplayConfig.n("cityCenterPrestigeGeneration"),
                    -GameplayConfig.level("cityUpkeep", tile.cityLevel));
            if(loss) oldOwner.func_74776_a("prestige", (float) (Math.floor(
                    oldOwner.func_74760_g("prestige") * 0.95D * 10.0D) / 10.0D));
            oldOwner.func_74768_a("flags", Math.max(0, oldOwner.func_74762_e("flags") - 1));
            // Copies this city's relocation history to the new owner, so the relocation cooldown
            // follows the city.
            moveHistory(oldOwner, newOwner, city.cityId);
            reconcile(oldOwner);
        }
        infrastructure(newOwner, (float) GameplayConfig.n("cityCenterPrestigeGeneration"),
                GameplayConfig.level("cityUpkeep", tile.cityLevel));
        newOwner.func_74768_a("flags", newOwner.func_74762_e("flags") + 1);
        reconcile(newOwner);
        String cityId = city.cityId;
        String newOwnerId = id(newOwner);
        BlockPos center = city.center;
        committedUpdates.add(() -> FactionRuntime.deferTileOwner(
                server, dimension, center, cityId, newOwnerId));
    }

    /**
     * Capped at 10,000 from above but unbounded below; negative balances are what bankruptcy()
     * grades.
     */
    public static void addPrestige(CompoundNBT f, float delta) {
        f.func_74776_a("prestige", Math.min(10_000.0F, f.func_74760_g("prestige") + delta));
    }

    /**
     * prestigeGen is clamped between 0 and prestigeGenerationCap, and prestigeReq is kept at 0 or
     * more. Because of the clamp, adding and then removing the same amount is not always neutral.
     * Example: with a cap of 50, generation 50 plus 10 stays at 50, and removing 10 later leaves
     * 40.
     */
    private static void infrastructure(CompoundNBT f, float generation, float upkeep) {
        f.func_74776_a("prestigeGen", Math.max(0.0F, Math.min(
                (float) GameplayConfig.n("prestigeGenerationCap"),
                f.func_74760_g("prestigeGen") + generation)));
        f.func_74776_a("prestigeReq", Math.max(0.0F, f.func_74760_g("prestigeReq") + upkeep));
    }

    /**
     * Checks the most severe threshold first, so the first threshold that prestige falls below
     * sets the stage. 0 is stable and 3 is a fallen nation. With penalties disabled, every faction
     * is stage 0.
     */
    public static int bankruptcy(CompoundNBT f) {
        if(f == null || !GameplayConfig.b("enableNegativePrestigePenalties")) return 0;
        float prestige = f.func_74760_g("prestige");
        if(prestige < GameplayConfig.n("fallenNationThreshold")) return 3;
        if(prestige < GameplayConfig.n("nationalCollapseThreshold")) return 2;
        if(prestige < GameplayConfig.n("financialCrisisThreshold")) return 1;
        return 0;
    }

    public static boolean grace(CompoundNBT f) {
        return f != null && f.func_74763_f("buildGraceUntil") > System.currentTimeMillis();
    }

    /**
     * Needs rank 3. When one-time use is configured, the used flag blocks a second activation; the
     * admin "resetbuildgrace" action clears it.
     */
    public String buildGrace(ServerPlayerEntity player) {
        CompoundNBT f = require(player, 3);
        if(!GameplayConfig.b("graceBuildEnabled") || GameplayConfig.b("graceBuildOneTimeUse")
                && f.func_74767_n("buildGraceUsed"))
            throw new IllegalArgumentException("Build grace is disabled or already used.");
        if(activeWars(f) || !validHome(f)) throw new IllegalArgumentException(
                "Build grace needs a capital home and no active war.");
        f.func_74757_a("buildGraceUsed", true);
        f.func_74772_a("buildGraceUntil", System.currentTimeMillis()
                + GameplayConfig.hours("graceBuildDurationHours"));
        commit();
        notify(f, "Faction build grace activated.");
        return "Build grace activated.";
    }

    /**
     * A home must be set inside the designated capital. An ally warp may be set anywhere whose
     * record names the faction. One cooldown per faction covers both.
     */
    public String setHome(ServerPlayerEntity player, boolean allyWarp) {
        CompoundNBT f = require(player, 2);
        int dimension = dimension(player.field_70170_p);
        BlockPos position = player.func_233580_cy_();
        TerritoryRecord record = at(player.field_70170_p, position);
        if(allyWarp ? record == null || !id(f).equals(record.faction)
                : !capital(f, dimension, position))
            throw new IllegalArgumentException(allyWarp
                    ? "Set ally warp inside your territory." : "Set home inside your designated capital.");
        if(FactionRuntime.homeCooldown(server, id(f)) > System.currentTimeMillis())
            throw new IllegalArgumentException("Wait before changing home or ally warp again.");
        String prefix = allyWarp ? "allyWarp" : "home";
        // Homes store the block position, while ally warps store the entity coordinates cast to
        // int, which truncates toward zero. Example: x = -3.7 stores -3 for an ally warp but -4
        // for a home.
        f.func_74768_a(prefix + "X", allyWarp ? (int) player.func_226277_ct_()
                : position.func_177958_n());
        f.func_74768_a(prefix + "Y", allyWarp ? (int) player.func_226278_cu_()
                : position.func_177956_o());
        f.func_74768_a(prefix + "Z", allyWarp ? (int) player.func_226281_cx_()
                : position.func_177952_p());
        f.func_74768_a(prefix + "Dim", dimension);
        if(!allyWarp) f.func_74757_a("homeSet", true);
        commit();
        FactionRuntime.setHomeCooldown(server, id(f));
        notify(f, allyWarp ? "Ally warp set." : "Home set.");
        return allyWarp ? "Ally warp set." : "Home set.";
    }

    /**
     * With an ally name, the warp goes to that faction's rally point; otherwise it goes to the
     * faction's own home. Bankruptcy stage 1 already blocks ally warps, while the home warp is
     * blocked from stage 2; both factions are tested.
     */
    public String homeCommand(ServerPlayerEntity player, String allyName) {
        CompoundNBT f = require(player, 1);
        CompoundNBT destinationFaction = allyName.isEmpty() ? f : find(allyName);
        if(destinationFaction == null) throw new IllegalArgumentException("Unknown ally faction.");
        boolean ally = !allyName.isEmpty();
        if(bankruptcy(f) >= (ally ? 1 : 2) || bankruptcy(destinationFaction) >= (ally ? 1 : 2))
            throw new IllegalArgumentException("Bankruptcy disables this warp.");
        // The alliance is read from the destination's side, so the target must regard this faction
        // as an ally.
        if(ally && !relation(destinationFaction, f).func_74767_n("ally"))
            throw new IllegalArgumentException("That faction is not your ally.");
        if(!ally && !validHome(f)) throw new IllegalArgumentException(
                "Set a valid home inside your capital first.");
        // A rally point with any coordinate equal to 0 is treated as unset, because absent integer
        // keys read as 0.
        if(ally && (destinationFaction.func_74762_e("allyWarpX") == 0
                || destinationFaction.func_74762_e("allyWarpY") == 0
                || destinationFaction.func_74762_e("allyWarpZ") == 0))
            throw new IllegalArgumentException("The ally has not set a rally point.");
        TerritoryRecord current = at(player.field_70170_p, player.func_233580_cy_());
        CompoundNBT currentOwner = owner(current);
        // Players cannot leave from a war zone or from territory owned by a faction that this
        // faction does not list as an ally.
        if(zone(current) == 1 || currentOwner != null && currentOwner != f
                && !relation(f, currentOwner).func_74767_n("ally"))
            throw new IllegalArgumentException("You cannot warp from foreign territory.");
        String prefix = ally ? "allyWarp" : "home";
        int dimension = destinationFaction.func_74762_e(prefix + "Dim");
        // Called only to validate that the destination dimension still maps to a loaded world; the
        // teleport itself is scheduled by FactionRuntime.
        world(dimension);
        FactionRuntime.scheduleHome(server, player, id(f), id(destinationFaction), dimension,
                new BlockPos(destinationFaction.func_74762_e(prefix + "X"),
                        destinationFaction.func_74762_e(prefix + "Y"),
                        destinationFaction.func_74762_e(prefix + "Z")), ally);
        return "Please stand still for 10 seconds.";
    }

    /**
     * Without a target name the player's own faction is shown (rank 1). With a name, any faction
     * can be inspected by name or uuid.
     */
    public String describe(ServerPlayerEntity player, String targetName) {
        CompoundNBT f = targetName.isEmpty() ? require(player, 1) : find(targetName);
        if(f == null) throw new IllegalArgumentException("Unknown faction.");
        String capital = "Not designated";
        for(TerritoryRecord city : cities(f))
            if(city.cityId.equals(f.func_74779_i("capitalCityId"))) capital = city.name;
        List<String> allies = new ArrayList<>();
        List<String> enemies = new ArrayList<>();
        List<String> wars = new ArrayList<>();
        List<String> offers = new ArrayList<>();
        for(CompoundNBT other : factions) {
            if(other == f) continue;
            // storedRelation is used so that building the report does not create empty relation
            // entries, which relation() would do.
            CompoundNBT outgoing = storedRelation(f, other);
            if(outgoing.func_74767_n("ally")) allies.add(other.func_74779_i("name"));
            if(outgoing.func_74767_n("enemy")) enemies.add(other.func_74779_i("name"));
            if(declaredWar(f, other)) wars.add(other.func_74779_i("name"));
            // Offers are the requests other factions have stored toward f, that is, treaties
            // waiting for f to accept.
            for(String offer : new String[] { "peace", "ceasefire", "surrender" })
                if(storedRelation(other, f).func_74767_n(offer + "Requested"))
                    offers.add(offer + " from " + other.func_74779_i("name"));
        }
        return decorated(f) + "\n" + f.func_74779_i("motd")
                + "\nLeader: " + f.func_74779_i("leader")
                + " | members: " + f.func_150295_c("identityMembers", 10).size()
                + " | online: " + online(f) + " | cities: " + cities(f).size()
                + "\nCapital: " + capital + " | home: "
                + (validHome(f) ? home(f) + " in dimension " + f.func_74762_e("homeDim") : "unset")
                + " | build grace: " + (grace(f) ? "active" : "inactive")
                + "\n" + balance(f)
                + "\nAllies: " + allies + " | enemies: " + enemies + " | active wars: " + wars
                + "\nTreaty offers: " + offers + " | alliance offers: "
                + f.func_74775_l("nativeAllianceOffers").func_150296_c();
    }

    /**
     * Picks a title from the prestige bands. Example: 300 falls below 500 but not below 250, so it
     * reads "Tribe". Underscores in the name are shown as spaces.
     */
    public static String decorated(CompoundNBT f) {
        float prestige = f.func_74760_g("prestige");
        String title = prestige < 0.0F ? "Bankrupt State"
                : prestige < 100.0F ? "Unorganized Mob"
                : prestige < 250.0F ? "Clan"
                : prestige < 500.0F ? "Tribe"
                : prestige < 1_000.0F ? "Chiefdom"
                : prestige < 1_750.0F ? "City-State"
                : prestige < 2_750.0F ? "Sheikhdom"
                : prestige < 4_000.0F ? "Emirate"
                : prestige < 6_000.0F ? "Sultanate"
                : prestige < 8_500.0F ? "Empire" : "Caliphate";
        return f.func_74779_i("name").replace('_', ' ') + " - " + title;
    }

    /**
     * Get-or-create: the relation compound for other is put back under its uuid and the map put
     * back on f, so changes to the returned compound are kept. A null side or a uuid-less other
     * gets a detached compound whose changes are lost. Every call can add an empty entry, which is
     * why read-only paths use storedRelation.
     */
    public CompoundNBT relation(CompoundNBT f, CompoundNBT other) {
        if(f == null || other == null || id(other).isEmpty()) return new CompoundNBT();
        CompoundNBT all = f.func_74775_l("nativeRelations");
        CompoundNBT value = all.func_74775_l(id(other));
        all.func_218657_a(id(other), value);
        f.func_218657_a("nativeRelations", all);
        return value;
    }

    /**
     * An enemy mark in either direction counts the same as a declared war, so marking an enemy
     * alone changes permissions and raiding.
     */
    public boolean war(CompoundNBT a, CompoundNBT b) {
        return a != null && b != null && (relation(a, b).func_74767_n("war")
                || relation(b, a).func_74767_n("war")
                || relation(a, b).func_74767_n("enemy")
                || relation(b, a).func_74767_n("enemy"));
    }

    /**
     * Only declared war flags count here, read without creating relation entries; enemy marks are
     * ignored.
     */
    private boolean declaredWar(CompoundNBT a, CompoundNBT b) {
        return a != null && b != null && (storedRelation(a, b).func_74767_n("war")
                || storedRelation(b, a).func_74767_n("war"));
    }

    /**
     * Looks only at f's own relation entries; a war flag stored solely on the other side does not
     * count.
     */
    public boolean activeWars(CompoundNBT f) {
        CompoundNBT all = f.func_74775_l("nativeRelations");
        for(String uuid : all.func_150296_c())
            if(all.func_74775_l(uuid).func_74767_n("war")) return true;
        return false;
    }

    public int online(CompoundNBT f) {
        int count = 0;
        for(ServerPlayerEntity player : server.func_184103_al().func_181057_v())
            if(members.memberIndex(f, player) >= 0) count++;
        return count;
    }

    /**
     * A faction is raidable when free raid is on or enough members are online. Otherwise it stays
     * raidable only during the grace window after it dropped below the threshold, and
     * belowOnlineSince = 0 also counts as raidable. Example: with a 15-minute window, a faction
     * that dropped 10 minutes ago is raidable and one that dropped 20 minutes ago is not.
     */
    public boolean raidable(CompoundNBT f) {
        if(f == null) return false;
        if(GameplayConfig.b("freeRaid")
                || online(f) >= GameplayConfig.i("onlinePlayerThreshold")) return true;
        long below = f.func_74763_f("belowOnlineSince");
        return below <= 0L || System.currentTimeMillis() - below
                <= GameplayConfig.n("raidGraceAfterOnlineDropMinutes") * 60_000.0D;
    }

    /**
     * The same faction is always allowed and a war or enemy relation always denies. Otherwise a
     * stored permissionAlly_ or permissionNeutral_ flag decides, and when none is stored allies
     * may only INTERACT and SWITCH. A factionless actor is treated as neutral.
     */
    public boolean permission(CompoundNBT owner, CompoundNBT actor, String action) {
        if(owner == actor) return true;
        if(actor != null && war(owner, actor)) return false;
        boolean ally = actor != null && relation(owner, actor).func_74767_n("ally");
        String key = "permission" + (ally ? "Ally_" : "Neutral_") + action;
        return owner.func_74764_b(key) ? owner.func_74767_n(key)
                : ally && (action.equals("INTERACT") || action.equals("SWITCH"));
    }

    /**
     * Rules apply in order. The debug item allows everything. Safe and war zones deny all edits,
     * and wilderness allows them. In a claim, owners are allowed except as fallen nations or
     * low-rank members at the officer chest. Anyone may place on a Conquest block. Outside war the
     * permission table decides; inside war, raid rules and held items decide.
     */
    public boolean canEdit(ServerPlayerEntity player, BlockPos position, String action,
            World world) {
        if(bypass(player)) return true;
        TerritoryRecord record = at(world, position);
        int zone = zone(record);
        if(zone == 0 || zone == 1) return false;
        if(zone == 2) return true;
        CompoundNBT actor = faction(player);
        CompoundNBT owner = owner(record);
        // zone() already turned ownerless claims into wilderness, so owner is non-null from here
        // on.
        if(actor == owner && bankruptcy(owner) >= 3) return false;
        // Below rank 2, members cannot open, use or break an officer chest, even on their own
        // land.
        if(actor == owner && (action.equals("DESTROY") || action.equals("CONTAINER") || action.equals("INTERACT"))
                && world.func_180495_p(position).func_177230_c() == Xenofactions.OFFICER_CHEST.get()
                && rank(player) < 2) return false;
        if(actor == owner) return true;
        if(action.equals("BUILD") && world.func_180495_p(position).func_177230_c() == Xenofactions.CONQUEST.get())
            return true;
        if(!war(actor, owner)) return permission(owner, actor, action);
        // At war, building in enemy land only needs the acting faction to be raidable; every other
        // action needs both sides raidable.
        if(action.equals("BUILD")) return raidable(actor);
        if(!raidable(actor) || !raidable(owner)) return false;
        // Holding the Conquest item allows any action at war except DESTROY.
        if(!action.equals("DESTROY")
                && player.func_184614_ca().func_77973_b() == Xenofactions.CONQUEST_ITEM.get()) return true;
        // With the mace, the listed vanilla blocks may be used or broken, and the City block may
        // be used but not destroyed. Any other held item is denied.
        if(player.func_184614_ca().func_77973_b() != Xenofactions.MACE.get()) return false;
        Block block = world.func_180495_p(position).func_177230_c();
        boolean container = block == Blocks.field_150486_ae || block == Blocks.field_150447_bR
                || block == Blocks.field_150367_z || block == Blocks.field_150409_cd
                || block == Blocks.field_150438_bZ;
        return container || !action.equals("DESTROY") && block == Xenofactions.CITY.get();
    }

    /**
     * Checks the main inventory and the off-hand for the debug item.
     */
    public static boolean bypass(ServerPlayerEntity player) {
        for(ItemStack stack : player.field_71071_by.field_70462_a)
            if(stack.func_77973_b() == Xenofactions.DEBUG.get()) return true;
        return player.func_184592_cb().func_77973_b() == Xenofactions.DEBUG.get();
    }

    /**
     * Called with allowed == null, it lists all ten flags (rank 1); otherwise it sets one flag
     * (rank 2). The listing shows the same defaults permission() applies when no flag is stored.
     */
    public String permissions(ServerPlayerEntity player, String relation, String action,
            Boolean allowed) {
        CompoundNBT f = require(player, allowed == null ? 1 : 2);
        if(allowed == null) {
            StringBuilder result = new StringBuilder();
            for(String group : new String[] { "Ally", "Neutral" })
                for(String permission : new String[] { "BUILD", "DESTROY", "CONTAINER", "INTERACT", "SWITCH" })
                    result.append(group).append(' ').append(permission).append('=')
                            .append(f.func_74764_b("permission" + group + "_" + permission)
                                    ? f.func_74767_n("permission" + group + "_" + permission)
                                    : group.equals("Ally") && (permission.equals("INTERACT") || permission.equals("SWITCH")))
                            .append(' ');
            return result.toString();
        }
        // Any relation other than "ally" writes the neutral flag. The action is upper-cased but
        // not checked against the five known actions.
        f.func_74757_a("permission"
                + (relation.equalsIgnoreCase("ally") ? "Ally_" : "Neutral_")
                + action.toUpperCase(Locale.ROOT), allowed);
        commit();
        return "Territory permission updated.";
    }

    /**
     * One entry point for all relation commands. Each branch edits the relation compounds of both
     * factions and falls through to a shared commit, tile-owner refresh and notice. The listing
     * actions and acceptfriend return early.
     */
    public String diplomacy(ServerPlayerEntity player, String action, String factionName,
            String cityName) {
        // Listing needs rank 1, friendship actions rank 2, and every other action (war, enemy,
        // treaties) rank 3.
        CompoundNBT me = require(player,
                !action.equals("alliance") && !action.equals("wars")
                        ? !action.equals("befriend") && !action.equals("acceptfriend")
                        && !action.equals("unfriend") ? 3 : 2 : 1);
        if(action.equals("alliance") || action.equals("wars")) {
            List<String> names = new ArrayList<>();
            for(CompoundNBT other : factions) {
                if(other == me) continue;
                boolean matches = action.equals("alliance") ? relation(me, other).func_74767_n("ally")
                        : declaredWar(me, other);
                // The war listing adds raid state and whole minutes since declaredAt, taken from
                // this faction's own relation.
                if(matches) names.add(other.func_74779_i("name")
                        + (action.equals("wars")
                                ? " (" + (canRaid(me, other) ? "raidable" : "raid-gated") + ", "
                                        + Math.max(0L, (System.currentTimeMillis()
                                                - relation(me, other).func_74763_f("declaredAt")) / 60_000L)
                                        + " minutes)" : ""));
            }
            if(action.equals("alliance") && !me.func_74775_l("nativeAllianceOffers").isEmpty())
                names.add("Pending offers: " + me.func_74775_l("nativeAllianceOffers").func_150296_c());
            return names.isEmpty() ? "None." : String.join(", ", names);
        }
        // Offers are keyed by the lower-cased name of the player who sent them.
        if(action.equals("acceptfriend")) {
            CompoundNBT offers = me.func_74775_l("nativeAllianceOffers");
            CompoundNBT offer = offers.func_74775_l(factionName.toLowerCase(Locale.ROOT));
            CompoundNBT other = find(offer.func_74779_i("factionId"));
            // A faction cannot accept unless its suzerain field is empty or equals the one listed
            // value. A missing offer yields a find("") of null and the same error.
            if(other == null || other == me || !(me.func_74779_i("suzerain").isEmpty()
                    || me.func_74779_i("suzerain").equals("nobody2584369")))
                throw new IllegalArgumentException(
                        "No valid alliance offer from this player, or your faction is a tributary.");
            // The offer stays valid only while the sending player is still a member of the
            // offering faction.
            boolean senderPresent = false;
            ListNBT senders = other.func_150295_c("identityMembers", 10);
            for(int i = 0; i < senders.size(); i++)
                if(senders.func_150305_b(i).func_74779_i("uuid").equals(offer.func_74779_i("playerId")))
                    senderPresent = true;
            if(!senderPresent) throw new IllegalArgumentException(
                    "The offering player has left that faction; request a new offer.");
            if(war(me, other)) throw new IllegalArgumentException(
                    "End enemy/war relations before forming an alliance.");
            // Alliances are always set on both sides at once.
            relation(me, other).func_74757_a("ally", true);
            relation(other, me).func_74757_a("ally", true);
            offers.func_82580_o(factionName.toLowerCase(Locale.ROOT));
            me.func_218657_a("nativeAllianceOffers", offers);
            commit();
            notify(other, "Alliance accepted by " + me.func_74779_i("name") + ".");
            return "Alliance formed.";
        }
        // All later actions need a resolved, distinct target with a uuid, because relation entries
        // are keyed by it.
        CompoundNBT other = find(factionName);
        if(other == null || other == me || id(other).isEmpty())
            throw new IllegalArgumentException("Choose another faction with a stable identity.");
        // outward is this faction's view of the target; inward is the target's view of this
        // faction.
        CompoundNBT outward = relation(me, other);
        CompoundNBT inward = relation(other, me);
        long now = System.currentTimeMillis();
        switch(action) {
            case "befriend":
                if(outward.func_74767_n("ally"))
                    throw new IllegalArgumentException("You are already allies.");
                // Stored on the target faction. A repeat offer from the same player replaces the
                // earlier one.
                CompoundNBT offers = other.func_74775_l("nativeAllianceOffers");
                CompoundNBT offer = new CompoundNBT();
                offer.func_74778_a("factionId", id(me));
                offer.func_74778_a("playerId", player.func_110124_au().toString());
                offer.func_74778_a("playerName", player.func_146103_bH().getName());
                offers.func_218657_a(player.func_146103_bH().getName().toLowerCase(Locale.ROOT), offer);
                other.func_218657_a("nativeAllianceOffers", offers);
                notify(other, "Alliance offer from " + player.func_146103_bH().getName()
                        + " of " + me.func_74779_i("name")
                        + ". Use /c acceptfriend " + player.func_146103_bH().getName());
                break;
            case "unfriend":
                outward.func_74757_a("ally", false);
                inward.func_74757_a("ally", false);
                // Both sides get the same cooldown end, so declarewar is blocked in either
                // direction until it passes unless cooldowns are ignored.
                outward.func_74772_a("formerAllyUntil", now + GameplayConfig.hours("allianceBreakCooldownHours"));
                inward.func_74772_a("formerAllyUntil", outward.func_74763_f("formerAllyUntil"));
                break;
            case "enemy":
                if(outward.func_74767_n("ally"))
                    throw new IllegalArgumentException("You cannot mark an ally as an enemy.");
                // Re-marking is allowed while a removal is pending, and it cancels that removal by
                // resetting enemyRemovalAt to 0.
                if(outward.func_74767_n("enemy") && outward.func_74763_f("enemyRemovalAt") == 0L)
                    throw new IllegalArgumentException("Already marked as an enemy.");
                outward.func_74757_a("enemy", true);
                outward.func_74772_a("enemyRemovalAt", 0L);
                break;
            case "unenemy":
                if(!outward.func_74767_n("enemy"))
                    throw new IllegalArgumentException("That faction is not marked as an enemy.");
                if(outward.func_74763_f("enemyRemovalAt") > now) return "Removal already pending for "
                        + ((outward.func_74763_f("enemyRemovalAt") - now + 59_999L) / 60_000L)
                        + " minutes.";
                // Removal completes 72 hours later (259,200,000 ms), when maintenance() sees that
                // enemyRemovalAt has passed; until then the enemy mark stays active.
                outward.func_74772_a("enemyRemovalAt", now + 259_200_000L);
                break;
            case "declarewar":
                if(!FactionRuntime.warsEnabled(server))
                    throw new IllegalArgumentException("War declarations are disabled by administrators.");
                if(declaredWar(me, other)) throw new IllegalArgumentException(
                        "You are already at war with that faction.");
                if(!FactionRuntime.onlineIgnored(server) && online(other)
                        < GameplayConfig.i("onlinePlayerThreshold"))
                    throw new IllegalArgumentException("The target needs "
                            + GameplayConfig.i("onlinePlayerThreshold") + " online members.");
                if(!GameplayConfig.b("alliesCanDeclareWarOnEachOther") && outward.func_74767_n("ally"))
                    throw new IllegalArgumentException("You cannot declare war on an ally.");
                if(!FactionRuntime.cooldownsIgnored(server)
                        && (outward.func_74763_f("noWarUntil") > now
                                || outward.func_74763_f("formerAllyUntil") > now))
                    throw new IllegalArgumentException("A peace or former-ally cooldown prevents war.");
                if(bankruptcy(me) >= 3) throw new IllegalArgumentException(
                        "Fallen Nations cannot declare war.");
                // Example: a base of 50, a factor of 0.1 and a target with 800 prestige give 50 +
                // 80 = 130 prestige. Negative target prestige counts as 0.
                float cost = (float) (GameplayConfig.n("warDeclarationBaseCost")
                        + Math.max(0.0F, other.func_74760_g("prestige"))
                                * GameplayConfig.n("warDeclarationTargetPrestigeFactor"));
                if(me.func_74760_g("prestige") < cost)
                    throw new IllegalArgumentException("War requires " + cost + " prestige.");
                // The first call only quotes the cost; the same war key must be confirmed again to
                // declare.
                if(!FactionRuntime.confirm(server, player, "war:" + id(me) + ":" + id(other)))
                    return "War costs " + cost + " prestige; upkeep starts at "
                            + GameplayConfig.n("activeWarUpkeep") + "/h and rises hourly. Repeat the command within 10 seconds.";
                addPrestige(me, -cost);
                outward.func_74757_a("war", true);
                inward.func_74757_a("war", true);
                outward.func_74772_a("declaredAt", now);
                inward.func_74772_a("declaredAt", now);
                // Declaring war cancels pending relocations on both sides.
                clearMove(me);
                clearMove(other);
                broadcast("[WAR] " + me.func_74779_i("name") + " declared war on "
                        + other.func_74779_i("name") + ".");
                break;
            case "defendally":
                if(!GameplayConfig.b("alliesCanJoinWars") || !outward.func_74767_n("ally"))
                    throw new IllegalArgumentException("Choose an ally; allied war participation must be enabled.");
                // Joins every war the ally has declared: for each faction that the ally's relation
                // marks as at war, a two-sided war with this faction is created with a fresh
                // declaredAt.
                for(CompoundNBT enemy : factions)
                    if(enemy != me && relation(other, enemy).func_74767_n("war")) {
                        relation(me, enemy).func_74757_a("war", true);
                        relation(me, enemy).func_74772_a("declaredAt", now);
                        relation(enemy, me).func_74757_a("war", true);
                        relation(enemy, me).func_74772_a("declaredAt", now);
                        clearMove(enemy);
                    }
                clearMove(me);
                outward.func_74757_a("defending", true);
                break;
            case "peace":
            case "ceasefire":
            case "surrender":
                // Treaties are unavailable in legacy war mode.
                negotiations();
                // Ceasefire and surrender need a current war or enemy relation unless state checks
                // are ignored; a peace offer does not.
                if(!action.equals("peace") && !FactionRuntime.stateIgnored(server) && !war(me, other))
                    throw new IllegalArgumentException("You are not at war.");
                if(action.equals("peace") && !cityName.isEmpty()) {
                    if(!GameplayConfig.b("peaceCityTransfersEnabled"))
                        throw new IllegalArgumentException("Peace city transfers are disabled.");
                    // A peace offer may include one of this faction's own cities; acceptance
                    // transfers it to the accepting faction.
                    addPeaceCity(outward, city(me, cityName).cityId);
                }
                outward.func_74757_a(action + "Requested", true);
                notify(other, me.func_74779_i("name") + " offers " + action
                        + ". Use /c accept" + action + " " + me.func_74779_i("name"));
                break;
            case "acceptpeace":
            case "acceptceasefire":
            case "acceptsurrender":
                negotiations();
                // Strips the "accept" prefix, so "acceptpeace" becomes "peace" and matches the
                // stored request flag.
                String kind = action.substring(6);
                if(!inward.func_74767_n(kind + "Requested"))
                    throw new IllegalArgumentException("No matching request.");
                if(kind.equals("peace") && !FactionRuntime.stateIgnored(server) && !war(me, other))
                    throw new IllegalArgumentException("You are not at war.");
                // Transfers the cities the proposer offered, checked against the proposer's
                // current cities so that cities lost since then are skipped.
                if(kind.equals("peace") && GameplayConfig.b("peaceCityTransfersEnabled")) {
                    Set<String> offeredCities = new LinkedHashSet<>(
                            inward.func_74775_l("peaceCities").func_150296_c());
                    if(!inward.func_74779_i("peaceCity").isEmpty())
                        offeredCities.add(inward.func_74779_i("peaceCity"));
                    for(TerritoryRecord city : cities(other))
                        if(offeredCities.contains(city.cityId)) transfer(city, me);
                }
                // The faction that offered the surrender gives up its cities when the config says
                // so, and pays tribute to the acceptor until the timer ends.
                if(kind.equals("surrender")) {
                    if(GameplayConfig.b("surrenderTransfersCities"))
                        for(TerritoryRecord city : cities(other)) transfer(city, me);
                    other.func_74778_a("nativeTributeFactionId", id(me));
                    other.func_74778_a("surrenderTributeTo", me.func_74779_i("name"));
                    other.func_74772_a("surrenderTributeUntil", now
                            + GameplayConfig.hours("surrenderTributeDurationHours"));
                }
                // Clears the war and treaty fields on both sides and sets a shared no-war cooldown
                // named after the treaty kind.
                clearWar(outward);
                clearWar(inward);
                if(!FactionRuntime.cooldownsIgnored(server)) {
                    outward.func_74772_a("noWarUntil", now + GameplayConfig.hours(kind + "CooldownHours"));
                    inward.func_74772_a("noWarUntil", outward.func_74763_f("noWarUntil"));
                }
                broadcast("[WAR] " + me.func_74779_i("name") + " and " + other.func_74779_i("name")
                        + " agreed to " + kind + ".");
                break;
            default:
                throw new IllegalArgumentException("Unknown diplomacy action.");
        }
        commit();
        // Applies tile owners that FactionRuntime holds for changed cities after the commit above.
        FactionRuntime.applyTileOwners(server);
        notify(me, "Diplomacy updated with " + other.func_74779_i("name") + ".");
        return action.equals("unenemy") ? "Enemy removal started; relation remains active for 72 hours."
                : "Diplomacy updated.";
    }

    private void negotiations() {
        if(FactionRuntime.legacyWar(server)) throw new IllegalArgumentException(
                "Peace, ceasefire and surrender are disabled in legacy war mode.");
    }

    /**
     * Keeps the set of offered city ids and also the most recent one in the single peaceCity
     * field.
     */
    private static void addPeaceCity(CompoundNBT relation, String cityId) {
        CompoundNBT cities = relation.func_74775_l("peaceCities");
        cities.func_74757_a(cityId, true);
        relation.func_218657_a("peaceCities", cities);
        relation.func_74778_a("peaceCity", cityId);
    }

    /**
     * Removes war state and pending treaty offers only; enemy marks, defending flags and cooldowns
     * survive.
     */
    private static void clearWar(CompoundNBT relation) {
        for(String key : new String[] { "war", "declaredAt", "peaceRequested", "peaceCity",
                "peaceCities", "ceasefireRequested", "surrenderRequested" })
            relation.func_82580_o(key);
    }

    /**
     * Each war relation costs upkeep × (1 + h × growth + h² × squared growth), where h is the
     * number of whole hours since declaredAt. Example: upkeep 2, growth 0.1, squared growth 0.01
     * and h = 10 give 2 × 3 = 6 per hour. A missing declaredAt counts as hour 0.
     */
    private float warCost(CompoundNBT f) {
        float total = 0.0F;
        CompoundNBT all = f.func_74775_l("nativeRelations");
        for(String uuid : all.func_150296_c()) {
            CompoundNBT relation = all.func_74775_l(uuid);
            if(!relation.func_74767_n("war")) continue;
            long hours = relation.func_74763_f("declaredAt") <= 0L ? 0L
                    : Math.max(0L, (System.currentTimeMillis()
                            - relation.func_74763_f("declaredAt")) / 3_600_000L);
            total += GameplayConfig.n("activeWarUpkeep")
                    * (1.0D + hours * GameplayConfig.n("warUpkeepHourlyGrowth")
                            + hours * hours * GameplayConfig.n("warUpkeepHourlyGrowthSquared"));
        }
        return (float) total;
    }

    /**
     * Base upkeep (prestigeReq) scaled by the multiplier of the current bankruptcy stage.
     */
    private float upkeep(CompoundNBT f) {
        int stage = bankruptcy(f);
        float multiplier = stage == 3 ? (float) GameplayConfig.n("fallenNationUpkeepMult")
                : stage == 2 ? (float) GameplayConfig.n("nationalCollapseUpkeepMult")
                : stage == 1 ? (float) GameplayConfig.n("financialCrisisUpkeepMult") : 1.0F;
        return f.func_74760_g("prestigeReq") * multiplier;
    }

    /**
     * A fallen nation earns no generation but still pays upkeep and war cost.
     */
    private float net(CompoundNBT f) {
        return (bankruptcy(f) >= 3 ? 0.0F : f.func_74760_g("prestigeGen")) - upkeep(f) - warCost(f);
    }

    private String balance(CompoundNBT f) {
        return "Prestige " + f.func_74760_g("prestige")
                + " | generation " + f.func_74760_g("prestigeGen") + "/h"
                + " | upkeep " + upkeep(f) + "/h"
                + " | war " + warCost(f) + "/h"
                + " | net " + net(f) + "/h"
                + " | " + (new String[] { "Stable Nation", "Financial Crisis",
                        "National Collapse", "Fallen Nation" })[bankruptcy(f)];
    }

    /**
     * Only "balance" and "deposit" exist. A deposit removes up to amount Prestige items from the
     * main inventory and credits only what was actually taken. Example: amount 10 with stacks of 4
     * and 3 credits 7.
     */
    public String economy(ServerPlayerEntity player, String action, int amount) {
        CompoundNBT f = require(player, 1);
        if(action.equals("balance")) return balance(f);
        if(amount <= 0) throw new IllegalArgumentException("Amount must be positive.");
        if(!action.equals("deposit")) throw new IllegalArgumentException(
                "Unknown economy action.");
        members.prepareEdit();
        // Copies of every slot are kept so that a failing commit can put the inventory back
        // exactly.
        List<ItemStack> original = new ArrayList<>();
        for(ItemStack stack : player.field_71071_by.field_70462_a) original.add(stack.func_77946_l());
        int remaining = amount;
        try {
            for(ItemStack stored : player.field_71071_by.field_70462_a) {
                if(stored.func_77973_b() != Xenofactions.PRESTIGE.get()) continue;
                int removed = Math.min(stored.func_190916_E(), remaining);
                stored.func_190918_g(removed);
                remaining -= removed;
                if(remaining == 0) break;
            }
            addPrestige(f, amount - remaining);
            commit();
        } catch(RuntimeException failure) {
            for(int i = 0; i < original.size(); i++)
                player.field_71071_by.field_70462_a.set(i, original.get(i));
            player.field_71069_bz.func_75142_b();
            throw failure;
        }
        player.field_71071_by.func_70296_d();
        player.field_71069_bz.func_75142_b();
        return "Deposited " + (amount - remaining) + " prestige.";
    }

    /**
     * Applies one net adjustment to every faction per call. Tribute is moved while the surrender
     * timer runs, and expired tribute fields are cleared. Bankruptcy stage changes are announced:
     * members hear of every change, stage 1 repeats a warning each call, and entering stage 2 or 3
     * is broadcast.
     */
    public void economyTick() {
        for(CompoundNBT f : factions) {
            int previous = f.func_74762_e("lastBankruptcyStage");
            float adjustment = net(f);
            CompoundNBT tribute = find(f.func_74779_i("nativeTributeFactionId"));
            if(tribute != null && f.func_74763_f("surrenderTributeUntil")
                    > System.currentTimeMillis()) {
                // Tribute is a configured share of the payer's positive generation and nothing for
                // a fallen nation. It is taken from the payer's adjustment and added straight to
                // the receiver.
                float payment = (bankruptcy(f) >= 3 ? 0.0F
                        : Math.max(0.0F, f.func_74760_g("prestigeGen")))
                        * (float) GameplayConfig.n("surrenderPrestigeTransferPercent");
                adjustment -= payment;
                addPrestige(tribute, payment);
            } else if(f.func_74763_f("surrenderTributeUntil") > 0L
                    && f.func_74763_f("surrenderTributeUntil") <= System.currentTimeMillis()) {
                f.func_74778_a("nativeTributeFactionId", "");
                f.func_74778_a("surrenderTributeTo", "");
                f.func_74772_a("surrenderTributeUntil", 0L);
            }
            addPrestige(f, adjustment);
            int stage = bankruptcy(f);
            f.func_74768_a("lastBankruptcyStage", stage);
            if(previous != stage)
                notify(f, "Prestige status changed: " + balance(f));
            if(stage == 1) notify(f, "Prestige warning: net " + net(f)
                    + "/h. Reduce upkeep or end wars.");
            if(previous != stage && stage >= 2)
                broadcast("[PRESTIGE] " + f.func_74779_i("name") + " entered "
                        + (stage == 3 ? "Fallen Nation" : "National Collapse") + ".");
        }
        commit();
    }

    /**
     * Checks the schema and brings each faction up to date. It imports legacy relations once,
     * fills the tribute id, drops relations to deleted factions or to itself, completes due enemy
     * removals, picks a capital on startup, refreshes derived fields, cancels stale moves and
     * tracks the online-below timer. It ends with one commit for all factions.
     */
    public void maintenance(boolean startup) {
        for(CompoundNBT f : factions) {
            if(f.func_74762_e("nativeGameplayVersion") > 1) throw new IllegalArgumentException(
                    "Unsupported native faction gameplay schema.");
            if(!f.func_150297_b("nativeRelations", 10)) importRelations(f);
            f.func_74768_a("nativeGameplayVersion", 1);
            if(!f.func_74764_b("nativeTributeFactionId")) {
                CompoundNBT older = find(f.func_74779_i("surrenderTributeTo"));
                f.func_74778_a("nativeTributeFactionId", id(older));
            }
            CompoundNBT all = f.func_74775_l("nativeRelations");
            // Iterates over a copy of the keys so entries can be removed during the loop.
            for(String uuid : new ArrayList<>(all.func_150296_c())) {
                if(find(uuid) == null || uuid.equals(id(f))) {
                    all.func_82580_o(uuid);
                    continue;
                }
                CompoundNBT relation = all.func_74775_l(uuid);
                if(relation.func_74763_f("enemyRemovalAt") > 0L
                        && relation.func_74763_f("enemyRemovalAt") <= System.currentTimeMillis()) {
                    relation.func_74757_a("enemy", false);
                    relation.func_74772_a("enemyRemovalAt", 0L);
                    notify(f, "Enemy relation removal completed.");
                }
            }
            f.func_218657_a("nativeRelations", all);
            // On startup a faction with cities but no capital gets the city holding its stored
            // home cell when that city is its own. Otherwise it gets the first city ordered by
            // dimension, then x, y and z, so the choice is repeatable.
            if(startup && !f.func_74767_n("capitalDesignated")) {
                List<TerritoryRecord> cities = cities(f);
                cities.sort(Comparator
                        .comparingInt(this::cityDimension)
                        .thenComparingInt(city -> city.center.func_177958_n())
                        .thenComparingInt(city -> city.center.func_177956_o())
                        .thenComparingInt(city -> city.center.func_177952_p()));
                TerritoryRecord current = territory.get(TerritoryKey.lookup(
                        f.func_74762_e("homeDim"), f.func_74762_e("homeX"), f.func_74762_e("homeZ")));
                if(!cities.isEmpty()) {
                    TerritoryRecord selected = current != null && current.city()
                            && id(f).equals(current.faction) ? current : cities.get(0);
                    f.func_74778_a("capitalCityId", selected.cityId);
                    f.func_74757_a("capitalDesignated", true);
                }
            }
            if(!f.func_74764_b("lastBankruptcyStage"))
                f.func_74768_a("lastBankruptcyStage", bankruptcy(f));
            reconcile(f);
            // A pending move is dropped once it expires or the faction is at war.
            if(!f.func_74779_i("relocationId").isEmpty()
                    && (activeWars(f)
                            || f.func_74763_f("relocationExpires") <= System.currentTimeMillis()))
                clearMove(f);
            // The timer starts the first time the faction is seen below the online threshold and
            // resets to 0 when it reaches the threshold again; raidable() measures its grace
            // window from here.
            if(online(f) >= GameplayConfig.i("onlinePlayerThreshold"))
                f.func_74772_a("belowOnlineSince", 0L);
            else if(f.func_74763_f("belowOnlineSince") <= 0L)
                f.func_74772_a("belowOnlineSince", System.currentTimeMillis());
        }
        commit();
    }

    /**
     * Builds native relations from the legacy count-indexed keys. Each group names the count key,
     * the per-index key suffix and the native flag to set. Entries may name a faction by name or
     * uuid, with an optional ":city:" suffix for a peace city offer; a city that cannot be
     * resolved is skipped. Legacy friend requests become alliance offers keyed by the lower-cased
     * member name.
     */
    private void importRelations(CompoundNBT f) {
        f.func_218657_a("nativeRelations", new CompoundNBT());
        String[][] legacy = {
            { "allies", "ally", "ally" }, { "activeWars", "war", "war" },
            { "enemyFactionUuids", "enemyFactionUuid", "enemy" },
            { "defendingAllies", "def", "defending" },
            { "surrenderReq", "sreq", "surrenderRequested" },
            { "ceaseReq", "creq", "ceasefireRequested" },
            { "peaceReq", "preq", "peaceRequested" }
        };
        for(String[] group : legacy) for(int i = 0; i < f.func_74762_e(group[0]); i++) {
            String name = f.func_74779_i(i + "_" + group[1]);
            String[] city = name.split(":city:", 2);
            CompoundNBT other = find(city[0]);
            if(other == null || other == f) continue;
            CompoundNBT relation = relation(f, other);
            relation.func_74757_a(group[2], true);
            if(city.length == 2) try {
                addPeaceCity(relation, city(f, city[1]).cityId);
            } catch(IllegalArgumentException ignored) {}
        }
        String[][] timers = {
            { "warDeclaredAt", "wdecl_n", "wdecl_t", "declaredAt" },
            { "noWarUntil", "nwu_n", "nwu_t", "noWarUntil" },
            { "formerAllyNoWar", "fanwu_n", "fanwu_t", "formerAllyUntil" },
            { "pendingEnemyRemovalTimes", "pendingEnemyUuid", "pendingEnemyTime", "enemyRemovalAt" }
        };
        for(String[] group : timers) for(int i = 0; i < f.func_74762_e(group[0]); i++) {
            CompoundNBT other = find(f.func_74779_i(i + "_" + group[1]));
            if(other != null && other != f)
                relation(f, other).func_74772_a(group[3], f.func_74763_f(i + "_" + group[2]));
        }
        CompoundNBT offers = new CompoundNBT();
        for(int i = 0; i < f.func_74762_e("potentialFriends"); i++) {
            String name = f.func_74779_i(i + "_pfriend");
            // When several members in different factions share the last known name, the later
            // match overwrites the offer.
            for(CompoundNBT sender : factions) {
                ListNBT senderMembers = sender.func_150295_c("identityMembers", 10);
                for(int j = 0; j < senderMembers.size(); j++)
                    if(senderMembers.func_150305_b(j).func_74779_i("lastKnownName").equalsIgnoreCase(name)) {
                        CompoundNBT offer = new CompoundNBT();
                        offer.func_74778_a("factionId", id(sender));
                        offer.func_74778_a("playerId", senderMembers.func_150305_b(j).func_74779_i("uuid"));
                        offer.func_74778_a("playerName", name);
                        offers.func_218657_a(name.toLowerCase(Locale.ROOT), offer);
                    }
            }
        }
        f.func_218657_a("nativeAllianceOffers", offers);
    }

    /**
     * Inverse of importRelations, run on each commit. Legacy lists are rewritten from the native
     * relations, and leftover indexes beyond the new count are removed. Enemy entries store the
     * uuid, and the others store the name. Peace offers add extra "name:city:cityName" entries for
     * each offered city that f still owns.
     */
    private void mirrorRelations(CompoundNBT f) {
        String[][] booleans = {
            { "allies", "ally", "ally" }, { "activeWars", "war", "war" },
            { "enemyFactionUuids", "enemyFactionUuid", "enemy" },
            { "defendingAllies", "def", "defending" },
            { "surrenderReq", "sreq", "surrenderRequested" },
            { "ceaseReq", "creq", "ceasefireRequested" },
            { "peaceReq", "preq", "peaceRequested" }
        };
        for(String[] group : booleans) {
            int old = f.func_74762_e(group[0]);
            int count = 0;
            for(CompoundNBT other : factions) if(other != f
                    && storedRelation(f, other).func_74767_n(group[2])) {
                f.func_74778_a(count++ + "_" + group[1],
                        group[0].equals("enemyFactionUuids") ? id(other) : other.func_74779_i("name"));
                if(group[0].equals("peaceReq")) {
                    CompoundNBT relation = storedRelation(f, other);
                    Set<String> offered = new LinkedHashSet<>(
                            relation.func_74775_l("peaceCities").func_150296_c());
                    if(!relation.func_74779_i("peaceCity").isEmpty())
                        offered.add(relation.func_74779_i("peaceCity"));
                    for(TerritoryRecord city : cities(f)) if(offered.contains(city.cityId))
                        f.func_74778_a(count++ + "_" + group[1],
                                other.func_74779_i("name") + ":city:" + city.name);
                }
            }
            // Entries past the new count are deleted, so a shrinking list leaves no stale indexes
            // behind.
            for(int i = count; i < old; i++) f.func_82580_o(i + "_" + group[1]);
            f.func_74768_a(group[0], count);
        }
        String[][] longs = {
            { "warDeclaredAt", "wdecl_n", "wdecl_t", "declaredAt" },
            { "noWarUntil", "nwu_n", "nwu_t", "noWarUntil" },
            { "formerAllyNoWar", "fanwu_n", "fanwu_t", "formerAllyUntil" },
            { "pendingEnemyRemovalTimes", "pendingEnemyUuid", "pendingEnemyTime", "enemyRemovalAt" }
        };
        for(String[] group : longs) {
            int count = 0;
            int old = f.func_74762_e(group[0]);
            for(CompoundNBT other : factions)
                if(storedRelation(f, other).func_74763_f(group[3]) > 0L) {
                    f.func_74778_a(count + "_" + group[1],
                            group[0].equals("pendingEnemyRemovalTimes") ? id(other) : other.func_74779_i("name"));
                    f.func_74772_a(count++ + "_" + group[2],
                            storedRelation(f, other).func_74763_f(group[3]));
                }
            for(int i = count; i < old; i++) {
                f.func_82580_o(i + "_" + group[1]);
                f.func_82580_o(i + "_" + group[2]);
            }
            f.func_74768_a(group[0], count);
        }
        // Refreshes the legacy tribute name from the tribute uuid, so a renamed faction is shown
        // correctly.
        CompoundNBT older = find(f.func_74779_i("nativeTributeFactionId"));
        if(older != null) f.func_74778_a("surrenderTributeTo", older.func_74779_i("name"));
    }

    /**
     * Read-only lookup that does not add an entry for a missing relation.
     */
    private static CompoundNBT storedRelation(CompoundNBT f, CompoundNBT other) {
        return f.func_74775_l("nativeRelations").func_74775_l(id(other));
    }

    /**
     * A move stays pending only while it has an id, has not expired and the faction has no active
     * war.
     */
    public boolean pending(CompoundNBT f) {
        return f != null && !f.func_74779_i("relocationId").isEmpty()
                && f.func_74763_f("relocationExpires") > System.currentTimeMillis() && !activeWars(f);
    }

    /**
     * The relocation coordinates are left in place; pending() depends only on the id and the
     * expiry.
     */
    private static void clearMove(CompoundNBT f) {
        f.func_74778_a("relocationId", "");
        f.func_74778_a("relocationCityId", "");
        f.func_74772_a("relocationStarted", 0L);
        f.func_74772_a("relocationExpires", 0L);
    }

    /**
     * Appends the matching entries to the end of the receiver's history; the sender keeps its own
     * copies.
     */
    private void moveHistory(CompoundNBT from, CompoundNBT to, String cityId) {
        int index = to.func_74762_e("relocationHistoryCount");
        for(int i = 0; i < from.func_74762_e("relocationHistoryCount"); i++)
            if(from.func_74779_i("relocationHistoryCity_" + i).equals(cityId)) {
                to.func_74778_a("relocationHistoryCity_" + index, cityId);
                to.func_74772_a("relocationHistoryTime_" + index++,
                        from.func_74763_f("relocationHistoryTime_" + i));
            }
        to.func_74768_a("relocationHistoryCount", index);
    }

    /**
     * Starts a relocation. The faction leader must be a real player, and the city must be owned,
     * registered, claimed and fully raised. city() confirms ownership in territory, and
     * relocationCooldown enforces the move limit. The move is stored with a fresh id and an
     * expiry, committed, and a token bound to that id is then issued.
     */
    public String startMove(ServerPlayerEntity player, BlockPos center) {
        CompoundNBT f = require(player, 3);
        if(player instanceof FakePlayer || !GameplayConfig.b("cityRelocationEnabled"))
            throw new IllegalArgumentException(
                    "City relocation is disabled or requires a real leader.");
        if(activeWars(f) || pending(f) || bankruptcy(f) >= 3)
            throw new IllegalArgumentException(
                    "A war, Fallen Nation or another pending move prevents relocation.");
        TileEntity entity = player.field_70170_p.func_175625_s(center);
        if(!(entity instanceof CityCenterTile))
            throw new IllegalArgumentException("City Center missing.");
        CityCenterTile tile = (CityCenterTile) entity;
        if(!id(f).equals(tile.factionId) || !tile.registered || !tile.claimed
                || tile.height < 1.0F) throw new IllegalArgumentException(
                        "Only a fully raised, owned city may move.");
        city(f, tile.cityId);
        relocationCooldown(f, tile.cityId);
        long now = System.currentTimeMillis();
        f.func_74778_a("relocationId", UUID.randomUUID().toString());
        f.func_74778_a("relocationCityId", tile.cityId);
        f.func_74768_a("relocationDim", dimension(player.field_70170_p));
        f.func_74768_a("relocationX", center.func_177958_n());
        f.func_74768_a("relocationY", center.func_177956_o());
        f.func_74768_a("relocationZ", center.func_177952_p());
        f.func_74772_a("relocationStarted", now);
        f.func_74772_a("relocationExpires", now + (long) (
                GameplayConfig.n("cityRelocationPendingMinutes") * 60_000D));
        commit();
        issueToken(player, f);
        return "Move started. The old city remains active. Place the token or use /c city cancelmove.";
    }

    /**
     * Counts this city's moves inside the configured window. It rejects at the move limit, or when
     * exactly two moves exist and the newer one is still within the repeat cooldown. Example: a
     * limit of 3 and a 30-minute repeat cooldown reject a move when the second of two moves
     * happened 10 minutes ago.
     */
    private void relocationCooldown(CompoundNBT f, String cityId) {
        List<Long> moves = new ArrayList<>();
        long now = System.currentTimeMillis();
        long window = GameplayConfig.hours("cityRelocationWindowHours");
        for(int i = 0; i < f.func_74762_e("relocationHistoryCount"); i++)
            if(cityId.equals(f.func_74779_i("relocationHistoryCity_" + i))
                    && f.func_74763_f("relocationHistoryTime_" + i) > now - window)
                moves.add(f.func_74763_f("relocationHistoryTime_" + i));
        moves.sort(Long::compare);
        // moves is sorted in ascending order, so get(1) is the newer of the two moves.
        if(moves.size() >= GameplayConfig.i("cityRelocationMoveLimit")
                || moves.size() == 2 && moves.get(1).longValue()
                + GameplayConfig.n("cityRelocationRepeatCooldownMinutes") * 60_000D > now)
            throw new IllegalArgumentException("This city is still within its move-limit cooldown.");
    }

    /**
     * The token records the relocation id, city id and faction uuid, and relocate() checks all
     * three, so tokens from a cancelled move stop working once a new move gets a new id. A full
     * inventory drops the token at the player.
     */
    private void issueToken(ServerPlayerEntity player, CompoundNBT f) {
        ItemStack token = new ItemStack(Xenofactions.CITY_ITEM.get());
        CompoundNBT tag = token.func_196082_o();
        tag.func_74757_a("xenoCityRelocation", true);
        tag.func_74778_a("relocationId", f.func_74779_i("relocationId"));
        tag.func_74778_a("cityId", f.func_74779_i("relocationCityId"));
        tag.func_74778_a("factionUuid", id(f));
        token.func_200302_a(new StringTextComponent("City Center Relocation Token"));
        if(!player.field_71071_by.func_70441_a(token)) player.func_71019_a(token, false);
        player.field_71069_bz.func_75142_b();
    }

    /**
     * Cancelling only clears the pending fields; the city, claims and any issued tokens are left
     * alone, and those tokens fail the pending check afterwards.
     */
    public String moveCommand(ServerPlayerEntity player, boolean reissue) {
        CompoundNBT f = require(player, 3);
        if(!pending(f)) throw new IllegalArgumentException("No pending city move.");
        if(reissue) issueToken(player, f); else { clearMove(f); commit(); }
        return reissue ? "Replacement relocation token issued." : "Move canceled; city and claims unchanged.";
    }

    /**
     * Moves the City Center block and its tile data to a destination inside the city's current
     * territory in the same dimension, then rebuilds the territory around it. All checks run
     * first. The world edit, territory rebuild, home shift and charge run inside a try block. On
     * failure the blocks, tile data, stored state and token are put back before the error is
     * rethrown.
     */
    public void relocate(ServerPlayerEntity player, ItemStack token, BlockPos destination,
            Direction face) {
        CompoundNBT f = require(player, 3);
        CompoundNBT tag = token.func_196082_o();
        // The token must be the exact stack in the main hand and must match the pending move's id,
        // faction and city.
        if(player instanceof FakePlayer || token != player.func_184614_ca()
                || !pending(f) || !f.func_74779_i("relocationId").equals(tag.func_74779_i("relocationId"))
                || !id(f).equals(tag.func_74779_i("factionUuid"))
                || !f.func_74779_i("relocationCityId").equals(tag.func_74779_i("cityId")))
            throw new IllegalArgumentException(
                    "This token is no longer authorized for the current faction leader.");
        ServerWorld world = player.func_71121_q();
        int dimension = dimension(world);
        if(dimension != f.func_74762_e("relocationDim"))
            throw new IllegalArgumentException("Move within the source dimension.");
        BlockPos source = new BlockPos(f.func_74762_e("relocationX"),
                f.func_74762_e("relocationY"), f.func_74762_e("relocationZ"));
        TerritoryRecord city = city(f, f.func_74779_i("relocationCityId"));
        CityCenterTile oldTile = cityTile(city);
        // The tile found through the territory record must still be at the recorded start
        // position, claimed and fully raised.
        if(!oldTile.func_174877_v().equals(source) || !oldTile.claimed || oldTile.height < 1.0F)
            throw new IllegalArgumentException("The source city changed.");
        double distance = Math.hypot(
                destination.func_177958_n() - (double) source.func_177958_n(),
                destination.func_177952_p() - (double) source.func_177952_p());
        if(distance > GameplayConfig.n("cityRelocationMaxDistanceBlocks"))
            throw new IllegalArgumentException("Maximum move distance exceeded.");
        TerritoryRecord destinationRecord = at(world, destination);
        if(destinationRecord == null || !city.cityId.equals(destinationRecord.cityId)
                || !id(f).equals(destinationRecord.faction))
            throw new IllegalArgumentException(
                    "The destination must be inside the moved city's existing territory.");
        // The destination block must be replaceable and must differ from the source.
        if(!world.func_180495_p(destination).func_185904_a().func_76222_j()
                || destination.equals(source))
            throw new IllegalArgumentException("Destination is not replaceable.");
        // World spawn protection, the player's own placement check and this class's BUILD rule
        // must all allow the move.
        if(!world.func_175660_a(player, source) || !world.func_175660_a(player, destination)
                || !player.func_175151_a(destination, face, token)
                || !canEdit(player, destination, "BUILD", world))
            throw new IllegalArgumentException("This location is protected.");
        foundation(world, destination);
        // chunksOnly = true measures spacing from the raw chunk of the destination, and the city's
        // own cells are ignored.
        placement(dimension, destination, oldTile.cityLevel, city.cityId, true);
        relocationCooldown(f, city.cityId);
        // Moves within the free distance cost nothing. Beyond it the cost is base + ceil(distance
        // − free) × per-block cost. Example: free 32, base 10, 0.5 per block and a distance of
        // 40.3 give 10 + 9 × 0.5 = 14.5.
        float cost = distance <= GameplayConfig.n("cityRelocationFreeDistanceBlocks")
                ? 0.0F : (float) (GameplayConfig.n("cityRelocationBasePrestigeCost")
                        + Math.ceil(distance - GameplayConfig.n("cityRelocationFreeDistanceBlocks"))
                                * GameplayConfig.n("cityRelocationPrestigePerExtraBlock"));
        if(f.func_74760_g("prestige") < cost)
            throw new IllegalArgumentException("This move costs " + cost + " prestige.");
        // Tile data, both block states, the stored state and the token are saved before any change
        // so the catch block can restore them.
        CompoundNBT oldNbt = oldTile.func_189515_b(new CompoundNBT());
        BlockState oldState = world.func_180495_p(source);
        BlockState newState = world.func_180495_p(destination);
        CompoundNBT previous = members.state.func_74737_b();
        ItemStack oldToken = token.func_77946_l();
        try {
            // The guard is switched on for the whole world edit and switched off in finally.
            FactionRuntime.guard(server, true);
            BlockSnapshot snapshot = BlockSnapshot.create(
                    world.func_234923_W_(), world, destination);
            if(!world.func_180501_a(destination, oldState, 3))
                throw new IllegalStateException("Destination could not be placed.");
            // Other protection handlers may cancel the place or break event; cancellation aborts
            // the move and triggers the restore.
            if(ForgeEventFactory.onBlockPlace(player, snapshot, face)
                    || MinecraftForge.EVENT_BUS.post(
                            new BlockEvent.BreakEvent(world, source, oldState, player)))
                throw new IllegalArgumentException(
                        "Another server protection refused this move.");
            TileEntity destinationTile = world.func_175625_s(destination);
            if(!(destinationTile instanceof CityCenterTile))
                throw new IllegalStateException("Destination tile missing.");
            // The saved tile data is copied with the destination coordinates, so the new tile
            // loads with the old city, faction and level.
            CompoundNBT moved = oldNbt.func_74737_b();
            moved.func_74768_a("x", destination.func_177958_n());
            moved.func_74768_a("y", destination.func_177956_o());
            moved.func_74768_a("z", destination.func_177952_p());
            destinationTile.func_230337_a_(oldState, moved);
            destinationTile.func_70296_d();
            rebuild(city, dimension, destination, oldTile.cityLevel);
            // If the home lay in this city before the move and now falls outside it, the home is
            // shifted by the same offset as the centre. When the shifted spot is not in the city
            // either, it is placed one block above the new centre.
            if(f.func_74767_n("homeSet")) {
                BlockPos home = home(f);
                TerritoryRecord oldHome = TerritoryRecord.read(previous,
                        name -> id(find(name))).get(TerritoryKey.generated(
                                f.func_74762_e("homeDim"), home.func_177958_n(), home.func_177952_p()));
                TerritoryRecord currentHome = territory.get(TerritoryKey.lookup(
                        f.func_74762_e("homeDim"), home.func_177958_n(), home.func_177952_p()));
                if(oldHome != null && oldHome.cityId.equals(city.cityId)
                        && (currentHome == null || !currentHome.cityId.equals(city.cityId))) {
                    BlockPos replacement = home.func_177982_a(
                            destination.func_177958_n() - source.func_177958_n(), 0,
                            destination.func_177952_p() - source.func_177952_p());
                    TerritoryRecord replacementCity = at(world, replacement);
                    if(replacementCity == null || !replacementCity.cityId.equals(city.cityId))
                        replacement = destination.func_177984_a();
                    f.func_74768_a("homeX", replacement.func_177958_n());
                    f.func_74768_a("homeY", replacement.func_177956_o());
                    f.func_74768_a("homeZ", replacement.func_177952_p());
                    f.func_74768_a("homeDim", dimension);
                }
            }
            // The source block is removed only after the destination and territory are in place.
            if(!world.func_217377_a(source, false))
                throw new IllegalStateException("Source removal failed.");
            addPrestige(f, -cost);
            int historyIndex = f.func_74762_e("relocationHistoryCount");
            f.func_74778_a("relocationHistoryCity_" + historyIndex, city.cityId);
            f.func_74772_a("relocationHistoryTime_" + historyIndex, System.currentTimeMillis());
            f.func_74768_a("relocationHistoryCount", historyIndex + 1);
            clearMove(f);
            reconcile(f);
            commit();
            token.func_190918_g(1);
            player.field_71069_bz.func_75142_b();
            message(player, "City moved for " + cost + " prestige.");
        } catch(RuntimeException failure) {
            world.func_180501_a(destination, newState, 3);
            world.func_180501_a(source, oldState, 3);
            TileEntity restoredTile = world.func_175625_s(source);
            if(restoredTile instanceof CityCenterTile) restoredTile.func_230337_a_(oldState, oldNbt);
            if(!members.state.equals(previous)) members.commit(previous);
            // Puts the saved token back into the currently selected hotbar slot.
            player.field_71071_by.field_70462_a.set(player.field_71071_by.field_70461_c, oldToken);
            player.field_71069_bz.func_75142_b();
            throw new IllegalStateException("Move failed; original city and token restored.", failure);
        } finally {
            FactionRuntime.guard(server, false);
        }
    }

    /**
     * Zone types are safe = 0, war = 1 and wild = 2. A square uses radius − 1, so a size of 1
     * covers the player's cell only, and size 3 gives radius 2, which is 5 × 5 = 25 cells. A
     * circle uses x²+z² < r², so its radius must be at least 1 to include any cell.
     */
    public String setZone(ServerPlayerEntity player, String type, String shape, int requestedRadius) {
        int zone = type.equals("safe") ? 0 : type.equals("war") ? 1 : type.equals("wild") ? 2 : -1;
        if(zone < 0 || !shape.equals("s") && !shape.equals("c"))
            throw new IllegalArgumentException("Use safe, war or wild and s (square) or c (circle).");
        int radius = shape.equals("s") ? requestedRadius - 1 : requestedRadius;
        if(radius < 0 || radius > 25) throw new IllegalArgumentException("Invalid radius (1-25).");
        int dimension = dimension(player.field_70170_p);
        if(!GameplayConfig.claims(dimension)) throw new IllegalArgumentException(
                "Claims are disabled in this dimension.");
        Set<TerritoryKey> cells = new LinkedHashSet<>();
        for(int x = -radius; x <= radius; x++) for(int z = -radius; z <= radius; z++)
            if(shape.equals("s") || x * x + z * z < radius * radius)
                cells.add(TerritoryKey.generated(dimension,
                        (int) Math.floor(player.func_226277_ct_()) + x * 16,
                        (int) Math.floor(player.func_226281_cx_()) + z * 16));
        return setZones(dimension, zone, cells);
    }

    public String setZoneArea(ServerPlayerEntity player, String type, BlockPos first, BlockPos second) {
        int dimension = dimension(player.field_70170_p);
        if(!GameplayConfig.claims(dimension)) throw new IllegalArgumentException(
                "Claims are disabled in this dimension.");
        // Corners map to cells the way at() looks blocks up, so the cells changed are the ones
        // the selected blocks belong to.
        TerritoryKey low = TerritoryKey.lookup(dimension, Math.min(first.func_177958_n(), second.func_177958_n()),
                Math.min(first.func_177952_p(), second.func_177952_p()));
        TerritoryKey high = TerritoryKey.lookup(dimension, Math.max(first.func_177958_n(), second.func_177958_n()),
                Math.max(first.func_177952_p(), second.func_177952_p()));
        int minX = low.x, maxX = high.x, minZ = low.z, maxZ = high.z;
        // The width is computed as a long so that extreme corner cells cannot overflow int before
        // the 51-cell limit is checked.
        if((long) maxX - minX + 1 > 51 || (long) maxZ - minZ + 1 > 51)
            throw new IllegalArgumentException("Zone selection exceeds the 51 by 51 cell limit.");
        int zone = type.equals("safezone") ? 0 : type.equals("warzone") ? 1
                : type.equals("wilderness") ? 2 : -1;
        if(zone < 0) throw new IllegalArgumentException(
                "Select safezone, warzone or wilderness.");
        Set<TerritoryKey> cells = new LinkedHashSet<>();
        for(int x = minX; x <= maxX; x++) for(int z = minZ; z <= maxZ; z++)
            cells.add(new TerritoryKey(dimension, x, z));
        return setZones(dimension, zone, cells);
    }

    /**
     * Wilderness removes the records of the selected cells, and other zones replace them with
     * plain zone records, city cells included. A city is destroyed when its centre cell is
     * selected or when none of its cells remain. Its owner then pays the same penalty as a lost
     * city, its remaining cells are removed, and its tile is detached after commit. changed counts
     * every selected cell, including cells that already had that zone.
     */
    public String setZones(int dimension, int zone, Set<TerritoryKey> cells) {
        Map<String, TerritoryRecord> destroyedCities = new LinkedHashMap<>();
        Map<String, TerritoryRecord> originalCities = new LinkedHashMap<>();
        // The city records are gathered before any change so that cities with no cells left can be
        // found afterwards.
        for(TerritoryRecord record : territory.values())
            if(record.city()) originalCities.put(record.cityId, record);
        int changed = 0;
        for(TerritoryKey cell : cells) {
            TerritoryRecord existing = territory.get(cell);
            if(existing != null && existing.city()
                    && TerritoryKey.generated(dimension,
                            existing.center.func_177958_n(),
                            existing.center.func_177952_p()).equals(cell))
                destroyedCities.put(existing.cityId, existing);
            if(zone == 2) territory.remove(cell);
            else {
                TerritoryRecord record = new TerritoryRecord();
                record.zone = zone;
                territory.put(cell, record);
            }
            changed++;
        }
        for(Map.Entry<String, TerritoryRecord> entry : originalCities.entrySet())
            if(territory.values().stream().noneMatch(
                    r -> r.cityId.equals(entry.getKey())))
                destroyedCities.put(entry.getKey(), entry.getValue());
        for(Map.Entry<String, TerritoryRecord> entry : destroyedCities.entrySet()) {
            String cityId = entry.getKey();
            TerritoryRecord city = entry.getValue();
            CompoundNBT owner = owner(city);
            if(owner != null) {
                infrastructure(owner, -(float) GameplayConfig.n("cityCenterPrestigeGeneration"),
                        -GameplayConfig.level("cityUpkeep", city.level));
                owner.func_74776_a("prestige", (float) (Math.floor(
                        owner.func_74760_g("prestige") * 0.95D * 10.0D) / 10.0D));
                owner.func_74768_a("flags", Math.max(0, owner.func_74762_e("flags") - 1));
                if(cityId.equals(owner.func_74779_i("relocationCityId"))) clearMove(owner);
            }
            territory.entrySet().removeIf(cell -> cell.getValue().cityId.equals(cityId));
            committedUpdates.add(() -> FactionRuntime.afterCommit(server, () -> {
                ServerWorld world = world(dimension);
                world.func_175726_f(city.center);
                TileEntity tile = world.func_175625_s(city.center);
                if(tile instanceof CityCenterTile && ((CityCenterTile) tile).cityId.equals(cityId)) {
                    CityCenterTile cityTile = (CityCenterTile) tile;
                    cityTile.factionId = "";
                    cityTile.claimed = false;
                    cityTile.registered = false;
                    cityTile.func_70296_d();
                }
            }));
        }
        territoryChanged = true;
        // Every faction is reconciled, because a destroyed city may have been a capital or held a
        // home.
        for(CompoundNBT f : factions) reconcile(f);
        commit();
        return "Changed " + changed + " territory cells to "
                + (zone == 0 ? "safezone" : zone == 1 ? "warzone" : "wilderness") + ".";
    }
    /**
     * "addprestige" and the two build grace actions return after their own commit. Any other
     * action goes through the shared commit and then to FactionRuntime.admin, including after
     * "wardisable" or "skipwarcooldown" has cleared the relation fields.
     */
    public String admin(String action, String factionName, int amount) {
        if(action.equals("addprestige")) {
            CompoundNBT f = find(factionName);
            if(f == null) throw new IllegalArgumentException("Unknown faction.");
            addPrestige(f, amount);
            commit();
            return "Prestige updated.";
        }
        if(action.equals("resetbuildgrace") || action.equals("endbuildgrace")) {
            CompoundNBT f = find(factionName);
            if(f == null) throw new IllegalArgumentException("Unknown faction.");
            // "resetbuildgrace" grants 24 hours (86,400,000 ms) and allows another activation;
            // "endbuildgrace" stops it at once.
            f.func_74772_a("buildGraceUntil", action.equals("endbuildgrace")
                    ? 0L : System.currentTimeMillis() + 86_400_000L);
            if(action.equals("resetbuildgrace")) f.func_74757_a("buildGraceUsed", false);
            commit();
            notify(f, "Build grace changed by an administrator.");
            return "Build grace updated.";
        }
        if(action.equals("wardisable")) {
            for(CompoundNBT f : factions) {
                CompoundNBT relations = f.func_74775_l("nativeRelations");
                for(String uuid : relations.func_150296_c()) {
                    CompoundNBT relation = relations.func_74775_l(uuid);
                    relation.func_82580_o("war");
                    relation.func_82580_o("declaredAt");
                    relation.func_82580_o("defending");
                }
                f.func_218657_a("nativeRelations", relations);
            }
        }
        if(action.equals("skipwarcooldown")) for(CompoundNBT f : factions) {
            CompoundNBT relations = f.func_74775_l("nativeRelations");
            for(String uuid : relations.func_150296_c()) {
                relations.func_74775_l(uuid).func_82580_o("noWarUntil");
                relations.func_74775_l(uuid).func_82580_o("formerAllyUntil");
            }
        }
        commit();
        return FactionRuntime.admin(server, action);
    }

    /**
     * Color needs rank 2 and six hex digits. Flags need rank 3, and the search starts at index 1,
     * so "none" cannot be chosen.
     */
    public String presentation(ServerPlayerEntity player, String action, String value) {
        CompoundNBT f = require(player, action.equals("color") ? 2 : 3);
        if(action.equals("color")) {
            if(!value.matches("[0-9a-fA-F]{6}"))
                throw new IllegalArgumentException("Use six hexadecimal color digits.");
            f.func_74768_a("color", Integer.parseInt(value, 16));
        }
        else {
            String[] flags = { "none", "tri", "vtri", "bcross", "wcross", "julia", "ussr", "asterisk", "pc" };
            int flag = -1;
            for(int i = 1; i < flags.length; i++)
                if(flags[i].equalsIgnoreCase(value)) flag = i;
            if(flag < 0) throw new IllegalArgumentException(
                    "Use tri, vtri, bcross, wcross, julia, ussr or asterisk.");
            f.func_74768_a("flag", flag);
        }
        commit();
        return "Faction " + action + " updated.";
    }

    /**
     * The attacker must be at war or enemies with the defender and raidable. The defender must be
     * raidable, or at least 12 hours (43,200,000 ms) must have passed since declaredAt in the
     * attacker's relation. Enemy marks without a war have no declaredAt, so they need a raidable
     * defender.
     */
    private boolean canRaid(CompoundNBT attacker, CompoundNBT defender) {
        long declared = relation(attacker, defender).func_74763_f("declaredAt");
        return war(attacker, defender) && raidable(attacker)
                && (raidable(defender) || declared > 0L
                && System.currentTimeMillis() - declared >= 43_200_000L);
    }

    /**
     * A Conquest Flag must stand in a claim of another faction that the attacker can raid. At
     * least one of the four neighbouring cells must be wilderness or not owned by the defender, so
     * flags creep in from a border. The block above must see the sky, and no other flag may be
     * within 4 blocks horizontally and 3 vertically.
     */
    public void checkConquest(ServerWorld world, BlockPos position, CompoundNBT attacker) {
        if(attacker == null || !FactionRuntime.warsEnabled(server))
            throw new IllegalArgumentException("Conquest needs a faction and enabled war declarations.");
        int dimension = dimension(world);
        if(!GameplayConfig.claims(dimension))
            throw new IllegalArgumentException("Claims are disabled in this dimension.");
        TerritoryKey cell = TerritoryKey.generated(dimension,
                position.func_177958_n(), position.func_177952_p());
        CompoundNBT defender = owner(territory.get(cell));
        if(defender == null || id(defender).equals(id(attacker)) || !canRaid(attacker, defender))
            throw new IllegalArgumentException(
                    "Choose foreign, raidable territory with an enemy or active war relation.");
        boolean foreignBorder = false;
        for(Direction d : new Direction[] { Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST }) {
            TerritoryRecord adjacent = territory.get(TerritoryKey.generated(dimension,
                    position.func_177958_n() + d.func_82601_c() * 16,
                    position.func_177952_p() + d.func_82599_e() * 16));
            if(zone(adjacent) == 2 || owner(adjacent) != defender) foreignBorder = true;
        }
        if(!foreignBorder || !world.func_226660_f_(position.func_177984_a()))
            throw new IllegalArgumentException(
                    "A Conquest Flag needs a foreign border claim and sky access.");
        for(int x = -4; x <= 4; x++) for(int y = -3; y <= 3; y++) for(int z = -4; z <= 4; z++)
            if((x != 0 || y != 0 || z != 0)
                    && world.func_180495_p(position.func_177982_a(x, y, z)).func_177230_c()
                    == Xenofactions.CONQUEST.get())
                throw new IllegalArgumentException("Another Conquest Flag is too close.");
    }

    public void checkConquest(ConquestTile tile) {
        checkConquest((ServerWorld) tile.func_145831_w(), tile.func_174877_v(),
                find(tile.ownerId));
    }

    /**
     * Re-checks at registration time, then adds the settlement upkeep to the attacker. The claim
     * id and registered flag are set after commit.
     */
    public void foundConquest(ConquestTile tile) {
        checkConquest(tile);
        CompoundNBT attacker = find(tile.ownerId);
        infrastructure(attacker, 0.0F, (float) GameplayConfig.n("settlementCityUpkeep"));
        commit();
        tile.claimId = UUID.randomUUID().toString();
        tile.registered = true;
        tile.func_70296_d();
        broadcast("[WAR] " + attacker.func_74779_i("name") + " placed a Conquest Flag at "
                + tile.func_174877_v() + " in dimension " + dimension(tile.func_145831_w()) + ".");
    }

    /**
     * Undoes foundConquest: removes the upkeep and any captured cells that carry this flag's claim
     * id.
     */
    public void removeConquest(ConquestTile tile) {
        if(!tile.registered) return;
        CompoundNBT attacker = find(tile.ownerId);
        if(attacker != null) infrastructure(attacker, 0.0F,
                -(float) GameplayConfig.n("settlementCityUpkeep"));
        if(territory.entrySet().removeIf(
                entry -> entry.getValue().conquest && entry.getValue().cityId.equals(tile.claimId)))
            territoryChanged = true;
        commit();
        tile.registered = false;
    }

    /**
     * Resolves a finished flag. If the raid is no longer valid, the flag is removed without drops.
     * A flag on a city's centre cell transfers the whole city. Otherwise the single cell becomes a
     * conquest cell of the attacker, and a previous conquest flag whose centre was that cell is
     * removed after commit.
     */
    public void conquer(ConquestTile tile) {
        ServerWorld world = (ServerWorld) tile.func_145831_w();
        BlockPos position = tile.func_174877_v();
        int dimension = dimension(world);
        TerritoryKey cell = TerritoryKey.generated(dimension,
                position.func_177958_n(), position.func_177952_p());
        TerritoryRecord existing = territory.get(cell);
        CompoundNBT attacker = find(tile.ownerId);
        CompoundNBT defender = owner(existing);
        if(attacker == null || defender == null || attacker == defender
                || !canRaid(attacker, defender)) {
            world.func_175655_b(position, false);
            return;
        }
        if(existing.city() && cell.equals(TerritoryKey.generated(dimension,
                existing.center.func_177958_n(), existing.center.func_177952_p()))) {
            transfer(existing, attacker);
            commit();
            FactionRuntime.applyTileOwners(server);
            notify(attacker, "Captured city " + existing.name
                    + ". Officers may use /c nameclaim to rename it.");
            world.func_175655_b(position, false);
            return;
        }
        if(existing.conquest && cell.equals(TerritoryKey.generated(dimension,
                existing.center.func_177958_n(), existing.center.func_177952_p()))) {
            BlockPos oldFlag = existing.center;
            committedUpdates.add(() -> FactionRuntime.afterCommit(server, () -> {
                TileEntity entity = world.func_175625_s(oldFlag);
                if(entity instanceof ConquestTile) world.func_175655_b(oldFlag, false);
            }));
        }
        TerritoryRecord replacement = new TerritoryRecord();
        replacement.zone = 3;
        replacement.conquest = true;
        replacement.faction = id(attacker);
        replacement.cityId = tile.claimId;
        replacement.center = position;
        territory.put(cell, replacement);
        territoryChanged = true;
        // The defender is reconciled because the lost cell may have held its home.
        reconcile(defender);
        commit();
        FactionRuntime.applyTileOwners(server);
        notify(attacker, "Captured territory cell " + cell + ".");
    }

    /**
     * Reads the legacy indexed warp keys. An empty or repeated name throws, so damaged data blocks
     * every warp command for that faction rather than being hidden.
     */
    private static Map<String, int[]> warps(CompoundNBT f) {
        Map<String, int[]> warps = new LinkedHashMap<>();
        for(int i = 0; i < f.func_74762_e("warps"); i++) {
            String name = f.func_74779_i(i + "_name");
            if(name.isEmpty() || warps.containsKey(name))
                throw new IllegalArgumentException("Invalid or duplicate saved faction warp.");
            warps.put(name, new int[] { f.func_74762_e(i + "_x"), f.func_74762_e(i + "_y"),
                    f.func_74762_e(i + "_z"), f.func_74762_e(i + "_dim") });
        }
        return warps;
    }

    /**
     * Clears every key up to the old count and rewrites the map as a compact list in its iteration
     * order.
     */
    private static void writeWarps(CompoundNBT f, Map<String, int[]> warps) {
        for(int i = 0; i < f.func_74762_e("warps"); i++)
            for(String key : new String[] { "name", "x", "y", "z", "dim" })
                f.func_82580_o(i + "_" + key);
        int i = 0;
        for(Map.Entry<String, int[]> entry : warps.entrySet()) {
            int[] value = entry.getValue();
            f.func_74778_a(i + "_name", entry.getKey());
            f.func_74768_a(i + "_x", value[0]);
            f.func_74768_a(i + "_y", value[1]);
            f.func_74768_a(i + "_z", value[2]);
            f.func_74768_a(i++ + "_dim", value[3]);
        }
        f.func_74768_a("warps", i);
    }

    public boolean hasWarp(CompoundNBT f, String name) {
        return warps(f).containsKey(name);
    }

    /**
     * Checks the blocks two steps away in the four horizontal directions for a tent block,
     * resolves its core and loads the chunks involved. An operational tent counts only if its warp
     * name equals commandName, so "" finds an unused tent.
     */
    private WarpTentTile nearbyTent(ServerWorld world, BlockPos position, String commandName) {
        for(Direction direction : new Direction[] { Direction.NORTH, Direction.SOUTH,
                Direction.WEST, Direction.EAST }) {
            BlockPos near = position.func_177967_a(direction, 2);
            world.func_175726_f(near);
            BlockState state = world.func_180495_p(near);
            if(state.func_177230_c() != Xenofactions.TENT.get()) continue;
            BlockPos core = WarpTentBlock.core(near, state);
            world.func_175726_f(core);
            TileEntity entity = world.func_175625_s(core);
            if(entity instanceof WarpTentTile && ((WarpTentTile) entity).operational()
                    && ((WarpTentTile) entity).warp.equals(commandName))
                return (WarpTentTile) entity;
        }
        return null;
    }

    /**
     * Removes the tent's warp from the old faction. When ownership changes, warpTentUpkeep is
     * added back to the old owner's generation and deducted from the new owner's. The tile is
     * reset after commit.
     */
    public void updateTent(WarpTentTile tile, String newOwner) {
        CompoundNBT oldFaction = find(tile.ownerId);
        CompoundNBT target = find(newOwner);
        boolean moved = !tile.ownerId.equals(newOwner);
        if(!tile.warp.isEmpty() && oldFaction != null) {
            Map<String, int[]> oldWarps = warps(oldFaction);
            oldWarps.remove(tile.warp);
            writeWarps(oldFaction, oldWarps);
        }
        if(moved) {
            if(oldFaction != null)
                infrastructure(oldFaction, (float) GameplayConfig.n("warpTentUpkeep"), 0.0F);
            if(target != null)
                infrastructure(target, -(float) GameplayConfig.n("warpTentUpkeep"), 0.0F);
        }
        commit();
        tile.ownerId = newOwner;
        tile.warp = "";
        tile.func_70296_d();
    }

    /**
     * Finds the tent serving the old warp name at the stored site and, after commit, renames it
     * and gives it to the new owner, unless the tile has been removed by then.
     */
    private void renameTentWarp(int[] warp, String oldName, String newName, String owner) {
        ServerWorld world = world(warp[3]);
        WarpTentTile tile = nearbyTent(world, new BlockPos(warp[0], warp[1], warp[2]), oldName);
        if(tile != null) committedUpdates.add(() -> FactionRuntime.afterCommit(server, () -> {
            if(!tile.func_145837_r()) {
                tile.warp = newName;
                tile.ownerId = owner;
                tile.func_70296_d();
            }
        }));
    }

    /**
     * Listing and deleting ignore bankruptcy. Creating and using warps are blocked from stage 2.
     * Creating needs own territory, the configured prestige cost and an unused operational tent in
     * own land next to the player. Using a warp follows the same departure rules as the home warp
     * and is scheduled by FactionRuntime.
     */
    public String warp(ServerPlayerEntity player, String action, String name) {
        CompoundNBT f = require(player, 1);
        Map<String, int[]> warps = warps(f);
        if(action.equals("warps")) {
            List<String> list = new ArrayList<>();
            for(Map.Entry<String, int[]> entry : warps.entrySet()) {
                int[] value = entry.getValue();
                list.add(entry.getKey() + " at " + value[0] + ", " + value[1] + ", "
                        + value[2] + " (dimension " + value[3] + ")");
            }
            return list.isEmpty() ? "No faction warps." : String.join("; ", list);
        }
        if(action.equals("delwarp")) {
            if(warps.remove(name) == null) throw new IllegalArgumentException("Unknown warp.");
            writeWarps(f, warps);
            commit();
            return "Warp deleted.";
        }
        if(bankruptcy(f) >= 2) throw new IllegalArgumentException(
                "Faction warps are disabled by bankruptcy.");
        if(action.equals("addwarp")) {
            if(name.isEmpty() || name.length() > 80 || warps.containsKey(name))
                throw new IllegalArgumentException("Invalid or duplicate warp name.");
            TerritoryRecord territory = at(player.field_70170_p, player.func_233580_cy_());
            if(owner(territory) != f) throw new IllegalArgumentException(
                    "Create a warp inside your territory.");
            float cost = (float) GameplayConfig.n("warpCreationCost");
            if(f.func_74760_g("prestige") < cost)
                throw new IllegalArgumentException("A warp costs " + cost + " prestige.");
            BlockPos position = player.func_233580_cy_();
            WarpTentTile tile = nearbyTent(player.func_71121_q(), position, "");
            if(tile == null) throw new IllegalArgumentException(
                    "No nearby operational, unused Warp Tent.");
            if(owner(at(player.field_70170_p, tile.func_174877_v())) != f)
                throw new IllegalArgumentException(
                        "The Warp Tent must belong to your faction.");
            // Taking over a tent owned by another faction moves the warpTentUpkeep adjustment from
            // that faction to this one.
            if(!tile.ownerId.equals(id(f))) {
                CompoundNBT oldFaction = find(tile.ownerId);
                if(oldFaction != null)
                    infrastructure(oldFaction, (float) GameplayConfig.n("warpTentUpkeep"), 0.0F);
                infrastructure(f, -(float) GameplayConfig.n("warpTentUpkeep"), 0.0F);
            }
            // The destination is stored one block above the player's block position.
            warps.put(name, new int[] { position.func_177958_n(), position.func_177956_o() + 1,
                    position.func_177952_p(), dimension(player.field_70170_p) });
            writeWarps(f, warps);
            addPrestige(f, -cost);
            commit();
            tile.ownerId = id(f);
            tile.warp = name;
            tile.func_70296_d();
            notify(f, "Created warp " + name + ".");
            return "Warp created.";
        }
        int[] warp = warps.get(name);
        if(warp == null) throw new IllegalArgumentException("Unknown warp.");
        TerritoryRecord territory = at(player.field_70170_p, player.func_233580_cy_());
        CompoundNBT owner = owner(territory);
        if(zone(territory) == 1 || owner != null && owner != f
                && !relation(f, owner).func_74767_n("ally"))
            throw new IllegalArgumentException("You cannot warp from unfriendly territory.");
        BlockPos destination = new BlockPos(warp[0], warp[1], warp[2]);
        if(!validWarp(f, name, warp[3], destination))
            throw new IllegalArgumentException("Warp Tent missing or no longer operational.");
        FactionRuntime.scheduleWarp(server, player, id(f), name, warp[3], destination);
        return "Please stand still for 10 seconds.";
    }

    /**
     * A warp is valid only while the stored coordinates and dimension match and a tent with that
     * warp name still stands next to it in the faction's territory.
     */
    public boolean validWarp(CompoundNBT faction, String name, int dimension, BlockPos destination) {
        int[] warp = warps(faction).get(name);
        if(warp == null || warp[3] != dimension
                || !destination.equals(new BlockPos(warp[0], warp[1], warp[2]))) return false;
        ServerWorld world = world(dimension);
        WarpTentTile tile = nearbyTent(world, destination, name);
        return tile != null && owner(at(world, tile.func_174877_v())) == faction;
    }

    /**
     * Without accept, this faction offers to merge into the target. With accept, a pending offer
     * from the target lets this faction absorb it. Members are copied with OWNER demoted to
     * OFFICER, legacy name lists are merged without case-insensitive duplicates, cities and cells
     * are moved, and prestige, generation and upkeep are added. Warps are renamed until unique,
     * relations are combined, and the absorbed faction is deleted.
     */
    public String merge(ServerPlayerEntity player, String targetName, boolean accept) {
        CompoundNBT me = require(player, 3);
        CompoundNBT other = find(targetName);
        if(other == null || other == me || id(other).isEmpty())
            throw new IllegalArgumentException("Choose another resolved faction.");
        if(!accept) {
            FactionRuntime.offerMerge(server, id(me), id(other));
            notify(other, me.func_74779_i("name") + " requests to merge into your faction. "
                    + "Your leader may use /c acceptmerge " + me.func_74779_i("name"));
            return "Merge request sent.";
        }
        if(!FactionRuntime.hasMerge(server, id(other), id(me)))
            throw new IllegalArgumentException("No pending merge request from that faction.");
        ListNBT targetMembers = me.func_150295_c("identityMembers", 10);
        ListNBT sourceMembers = other.func_150295_c("identityMembers", 10);
        for(int i = 0; i < sourceMembers.size(); i++) {
            CompoundNBT member = sourceMembers.func_150305_b(i).func_74737_b();
            if(member.func_74779_i("role").equals("OWNER")) member.func_74778_a("role", "OFFICER");
            targetMembers.add(member);
        }
        // Runs twice: "" with the members count and "_off" with the officers count.
        for(String key : new String[] { "", "_off" }) {
            String countKey = key.isEmpty() ? "members" : "officers";
            int count = me.func_74762_e(countKey);
            Set<String> existing = new HashSet<>();
            for(int i = 0; i < count; i++)
                existing.add(me.func_74779_i(i + key).toLowerCase(Locale.ROOT));
            for(int i = 0; i < other.func_74762_e(countKey); i++) {
                String name = other.func_74779_i(i + key);
                if(!name.isEmpty() && existing.add(name.toLowerCase(Locale.ROOT)))
                    me.func_74778_a(count++ + key, name);
            }
            me.func_74768_a(countKey, count);
        }
        me.func_218657_a("identityMembers", targetMembers);
        FactionService.mirror(me);
        // Cities move without the loss penalty, and cells that belong to no city are reassigned
        // afterwards.
        for(TerritoryRecord city : cities(other)) transfer(city, me, false);
        for(TerritoryRecord record : territory.values())
            if(record.faction.equals(id(other))) {
                record.faction = id(me);
                territoryChanged = true;
            }
        addPrestige(me, other.func_74760_g("prestige"));
        infrastructure(me, other.func_74760_g("prestigeGen"), other.func_74760_g("prestigeReq"));
        Map<String, int[]> targetWarps = warps(me);
        for(Map.Entry<String, int[]> entry : warps(other).entrySet()) {
            String newName = entry.getKey();
            while(targetWarps.containsKey(newName)) newName += "_m";
            targetWarps.put(newName, entry.getValue());
            renameTentWarp(entry.getValue(), entry.getKey(), newName, id(me));
        }
        writeWarps(me, targetWarps);
        // Ally and enemy marks from the absorbed faction are added to this faction's relations in
        // both directions; a pending enemy removal carries over only if none was set.
        for(CompoundNBT f : factions) if(f != other && f != me) {
            CompoundNBT oldRelation = relation(other, f);
            CompoundNBT newRelation = relation(me, f);
            for(String key : new String[] { "ally", "enemy" })
                if(oldRelation.func_74767_n(key)) newRelation.func_74757_a(key, true);
            if(oldRelation.func_74763_f("enemyRemovalAt") > 0L
                    && newRelation.func_74763_f("enemyRemovalAt") == 0L)
                newRelation.func_74772_a("enemyRemovalAt",
                        oldRelation.func_74763_f("enemyRemovalAt"));
            CompoundNBT reverse = relation(f, other);
            for(String key : new String[] { "ally", "enemy" })
                if(reverse.func_74767_n(key)) relation(f, me).func_74757_a(key, true);
        }
        String absorbed = other.func_74779_i("name");
        deleteFaction(other);
        reconcile(me);
        commit();
        FactionRuntime.applyTileOwners(server);
        notify(me, absorbed + " merged into " + me.func_74779_i("name") + ".");
        return "Factions merged.";
    }

    /**
     * Removes the faction from the list, so later slots move down one at the next commit. Its
     * territory and its references in other factions are removed, and every remaining faction is
     * reconciled.
     */
    private void deleteFaction(CompoundNBT f) {
        String id = id(f);
        clearTerminal(f);
        factions.remove(f);
        territory.entrySet().removeIf(e -> e.getValue().faction.equals(id));
        territoryChanged = true;
        for(CompoundNBT other : factions) {
            FactionService.references(other, f.func_74779_i("name"), id, "");
            reconcile(other);
        }
        FactionRuntime.forgetFaction(server, id);
    }

    /**
     * With all set, zone records are cleared too, not only faction territory.
     */
    public String delete(String factionName, boolean all) {
        if(all) {
            for(CompoundNBT f : new ArrayList<>(factions)) deleteFaction(f);
            territory.clear();
            territoryChanged = true;
        } else {
            CompoundNBT f = find(factionName);
            if(f == null) throw new IllegalArgumentException("Unknown faction.");
            deleteFaction(f);
        }
        commit();
        return all ? "All faction and territory data deleted." : "Faction disbanded by an administrator.";
    }

}
