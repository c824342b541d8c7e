/*
 * Keeps one editing session per player, keyed by UUID, for picking two block corners with the
 * selection wand: either a map's bounds, through the editor GUI at operator level 4, or a faction
 * zone, through text subcommands at level 3. Most entry points first call valid, which drops a
 * session once its tick lease runs out or the player is no longer alive, changes dimension, loses
 * the permission level, or the map's stored data changes. open builds a map session and shows a
 * container holding a snapshot of it. action handles button presses from that container, point
 * records wand clicks, and zoneCommand runs the zone flow and commits it through FactionGameplay.
 */
package com.quaveren.server;

import com.quaveren.config.FoundationConfig;
import com.quaveren.data.MapSavedData;
import com.quaveren.inventory.FoundationContainer;
import com.quaveren.main.Xenofactions;
import com.quaveren.network.FoundationNetwork;
import com.quaveren.tdm.BlockAreaEdges;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.SimpleNamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.fml.network.NetworkHooks;

/** Server-side wand selection sessions for map bounds and faction zones, plus the operator-only `/tdm editor gui` editor GUI. */
public final class EditorSessions {

    /**
     * One player's selection state; an empty zone marks a map-bounds session, and a non-empty zone
     * marks a faction-zone session whose map is "".
     */
    private static final class Session {
        /**
         * Random per session, copied into the snapshot so action can reject presses coming from an
         * older editor screen or another session.
         */
        final String token = UUID.randomUUID().toString();
        final String map;
        final String dimension;
        String zone = "";
        /**
         * The map's stored data as it was when the session opened; for map sessions valid compares
         * it with the current data, so an edit made elsewhere ends the session.
         */
        CompoundNBT expected;
        BlockPos a;
        BlockPos b;
        boolean selecting;
        /**
         * Absolute server tick after which valid discards the session, for example opened at tick
         * 1000 it stays usable through tick 7000.
         */
        long expires;
        /**
         * Starts at -1 so the first action on any tick passes the once-per-tick check in action.
         */
        long lastAction = -1L;

        Session(ServerPlayerEntity p, String map, CompoundNBT expected) {
            this.map = map;
            this.expected = expected;
            this.dimension = p.field_70170_p.func_234923_W_().func_240901_a_().toString();
            this.expires = p.func_184102_h().func_71259_af() + LEASE_TICKS;
        }
    }

    /**
     * A new session put for the same UUID replaces the old one, so a player never holds a map and
     * a zone selection at once.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private static final long LEASE_TICKS = 6000L;
    private static final String CONTEXT = "xfAdminEditorContext";

    private EditorSessions() {}

    public static void clear(ServerPlayerEntity p) { ACTIVE.remove(p.func_110124_au()); }

    public static void clearAll() { ACTIVE.clear(); }

    /**
     * Returns the caller's session only if every condition still holds, otherwise removes it and
     * returns null. Map sessions need level 4 and unchanged map data, while zone sessions need
     * level 3 and skip the data check.
     */
    private static Session valid(ServerPlayerEntity p) {
        Session s = ACTIVE.get(p.func_110124_au());
        if (s == null) return null;
        boolean ok = p.func_70089_S()
            && p.func_211513_k(s.zone.isEmpty() ? 4 : 3)
            && p.func_184102_h().func_71259_af() <= s.expires
            && s.dimension.equals(p.field_70170_p.func_234923_W_().func_240901_a_().toString())
            && (!s.zone.isEmpty() || s.expected.equals(MapSavedData.get(p.func_184102_h()).map(s.map)));
        if (!ok) { clear(p); return null; }
        return s;
    }

    public static void tick(ServerPlayerEntity p) {
        // Also closes a foundation container when the player has no session at all, so the editor
        // screen cannot outlive its lease.
        if (valid(p) == null && p.field_71070_bA instanceof FoundationContainer) p.func_71053_j();
    }

    public static void open(ServerPlayerEntity p, String map) {
        if (!p.func_211513_k(4)) throw new IllegalArgumentException("TDM editor requires operator level 4.");
        if (!p.field_71071_by.func_70445_o().func_190926_b())
            throw new IllegalArgumentException("Put the carried item away before opening the editor.");
        // With no name given, falls back to the map remembered from the last open, and then, if
        // that no longer exists, to the first known map. An explicit unknown name is an error
        // instead.
        String name = MapSavedData.normalize(map);
        CompoundNBT persisted = p.getPersistentData().func_74775_l("PlayerPersisted");
        if (name.isEmpty()) name = persisted.func_74775_l(CONTEXT).func_74779_i("map");
        MapSavedData data = MapSavedData.get(p.func_184102_h());
        if (data.map(name) == null) {
            if (!map.isEmpty()) throw new IllegalArgumentException("Unknown map: " + map);
            if (data.names().isEmpty()) throw new IllegalArgumentException("Create a map first with /tdm map create <name>.");
            name = data.names().get(0);
        }
        // Read before the put below overwrites it, so a still-valid earlier session can hand over
        // its corners.
        Session previous = valid(p);
        Session session = new Session(p, name, data.map(name));
        // Reopening the editor for the same map keeps the corners already selected.
        if (previous != null && previous.zone.isEmpty() && previous.map.equals(name)) {
            session.a = previous.a; session.b = previous.b; session.selecting = previous.selecting;
        }
        ACTIVE.put(p.func_110124_au(), session);
        // Remembers the chosen map under the PlayerPersisted compound, which the empty-name
        // fallback above reads on the next open.
        CompoundNBT stored = persisted.func_74775_l(CONTEXT); stored.func_74778_a("map", name); persisted.func_218657_a(CONTEXT, stored);
        p.getPersistentData().func_218657_a("PlayerPersisted", persisted);
        // The same snapshot object feeds both the server-side container and the bytes written to
        // the client, so both screens start from identical state.
        CompoundNBT snapshot = snapshot(session);
        NetworkHooks.openGui(p, new SimpleNamedContainerProvider(
            (id, i, pl) -> new FoundationContainer(id, snapshot),
            new StringTextComponent("Xenofactions map bounds")),
            buf -> buf.func_150786_a(snapshot));
    }

    /**
     * Ignores presses unless the session is a map session, the open container is a foundation
     * container with the given id, and the token matches both the session and that container's
     * snapshot.
     */
    public static void action(ServerPlayerEntity p, int container, String token, int op) {
        Session s = valid(p);
        if (s == null || !s.zone.isEmpty() || !(p.field_71070_bA instanceof FoundationContainer) || p.field_71070_bA.field_75152_c != container
            || !s.token.equals(token) || !((FoundationContainer) p.field_71070_bA).snapshot().func_74779_i("token").equals(token)) return;
        long tick = p.func_184102_h().func_71259_af();
        // Drops a second press within the same tick; an accepted press also renews the lease.
        if (s.lastAction == tick) return;
        s.lastAction = tick; s.expires = tick + LEASE_TICKS;
        try {
            // 1 = use wand, 2 = save bounds, 3 = cancel selection, 0 = refresh status
            if (op == 1) {
                if (FoundationConfig.legacyId(p.field_70170_p.func_234923_W_().func_240901_a_()) == null)
                    throw new IllegalArgumentException("Configure a legacy dimension mapping before editing here.");
                // Selection starts even when the wand cannot be given, so a player who already
                // dropped one can still click.
                s.selecting = true;
                boolean has = p.field_71071_by.func_70445_o().func_77973_b() == Xenofactions.WAND.get();
                // Any wand in the carried slot or the main inventory counts, so a second one is
                // not handed out.
                for (ItemStack stack : p.field_71071_by.field_70462_a) if (stack.func_77973_b() == Xenofactions.WAND.get()) has = true;
                if (!has && !p.field_71071_by.func_70441_a(new ItemStack(Xenofactions.WAND.get())))
                    say(p, "Inventory full; make room and choose Use wand again.");
                p.field_71069_bz.func_75142_b();
                // Closes the editor so the player can click blocks; the check at the end of this
                // method then sees no container, and no snapshot is sent.
                p.func_71053_j();
                say(p, "Left block click: A; right block click: B. Reopen /tdm editor gui to save or cancel. Air clicks do nothing.");
            } else if (op == 2) {
                if (!s.selecting || s.a == null || s.b == null)
                    throw new IllegalArgumentException("Select both block corners first.");
                Integer dimension = FoundationConfig.legacyId(p.field_70170_p.func_234923_W_().func_240901_a_());
                if (dimension == null) throw new IllegalArgumentException("Missing legacy dimension mapping.");
                // Starts from a copy of the existing bounds so that keys not written here survive,
                // and only dimension and corners are replaced.
                CompoundNBT saved = s.expected.func_74775_l("bounds").func_74737_b();
                saved.func_74768_a("dim", dimension); saved.func_74778_a("dimensionKey", s.dimension);
                saved.func_74757_a("hasPos1", true); saved.func_74757_a("hasPos2", true);
                saved.func_74768_a("x1", s.a.func_177958_n()); saved.func_74768_a("y1", s.a.func_177956_o()); saved.func_74768_a("z1", s.a.func_177952_p());
                saved.func_74768_a("x2", s.b.func_177958_n()); saved.func_74768_a("y2", s.b.func_177956_o()); saved.func_74768_a("z2", s.b.func_177952_p());
                MapSavedData data = MapSavedData.get(p.func_184102_h());
                data.setBounds(s.map, s.expected, saved);
                // Reloads the stored map so the next save and the data check in valid compare
                // against what was just written.
                s.expected = data.map(s.map); s.selecting = false; s.a = s.b = null;
                say(p, "Map bounds saved. Match border enforcement is not ported in this foundation build.");
            } else if (op == 3) {
                s.selecting = false; s.a = s.b = null;
            } else if (op != 0) return;
            if (p.field_71070_bA instanceof FoundationContainer)
                FoundationNetwork.snapshot(p, container, snapshot(s));
        } catch (IllegalArgumentException | IllegalStateException ex) { say(p, ex.getMessage()); }
    }

    /** Records a selection wand click as corner A or B; returns whether the click was consumed. */
    public static boolean point(ServerPlayerEntity p, BlockPos pos, boolean left) {
        Session s = valid(p);
        if (s == null || !s.selecting) return false;
        // Stores an immutable copy because the position passed in may be a mutable one reused by
        // the caller.
        if (left) s.a = pos.func_185334_h(); else s.b = pos.func_185334_h();
        s.expires = p.func_184102_h().func_71259_af() + LEASE_TICKS;
        say(p, "Point " + (left ? "A" : "B") + ": " + pos.func_177958_n() + ", " + pos.func_177956_o() + ", " + pos.func_177952_p());
        return true;
    }

    public static String zoneCommand(ServerPlayerEntity player, String sub, String args) {
        if (!player.func_211513_k(3)) throw new IllegalArgumentException("Zone editing requires operator level 3.");
        // Looked up before the cancel and select branches, which do not depend on it; cancel
        // clears any session, including a map one.
        Session s = valid(player);
        if (sub.equals("cancel")) { clear(player); return "Admin area selection cancelled."; }
        if (sub.equals("select")) {
            if (!(args.equals("safezone") || args.equals("warzone") || args.equals("wilderness")))
                throw new IllegalArgumentException("Select safezone, warzone or wilderness.");
            // Called before the session is created, so an exception from it leaves the previous
            // session in place.
            FactionGameplay.dimension(player.field_70170_p);
            s = new Session(player, "", new CompoundNBT()); s.zone = args; s.selecting = true;
            ACTIVE.put(player.func_110124_au(), s);
            if (player.field_71070_bA instanceof FoundationContainer) player.func_71053_j();
            boolean have = player.field_71071_by.func_70445_o().func_77973_b() == Xenofactions.WAND.get();
            for (ItemStack stack : player.field_71071_by.field_70462_a)
                if (stack.func_77973_b() == Xenofactions.WAND.get()) have = true;
            if (!have && !player.field_71071_by.func_70441_a(new ItemStack(Xenofactions.WAND.get())))
                throw new IllegalArgumentException("Make room for the selection wand.");
            player.field_71069_bz.func_75142_b();
            return "Selecting " + args + ". Left block click: A; right block click: B; /xc editor commit or cancel.";
        }
        if (s == null || s.zone.isEmpty()) throw new IllegalArgumentException("No active faction zone selection.");
        if (sub.equals("status"))
            return s.zone + " in " + s.dimension + ": A " + s.a + ", B " + s.b;
        if (sub.equals("point")) {
            String[] parts = args.split("\\s+", 2);
            // Because of precedence this reads as a bad corner letter, or a second word that
            // differs from the zone type; "a" alone or "a warzone" during a warzone selection
            // passes.
            if (!(parts[0].equals("a") || parts[0].equals("b")) || parts.length > 1 && !parts[1].equals(s.zone))
                throw new IllegalArgumentException("Use point a or b with the current selection type.");
            // Uses the player's own position as the corner, and point renews the lease as wand
            // clicks do.
            point(player, player.func_233580_cy_(), parts[0].equals("a"));
            return "Selection point recorded.";
        }
        if (sub.equals("commit")) {
            if (!args.isEmpty() && !args.equals(s.zone)) throw new IllegalArgumentException("Selection type mismatch; nothing changed.");
            if (s.a == null || s.b == null) throw new IllegalArgumentException("Set both points before committing.");
            String saved = FactionGameplay.get(player.func_184102_h()).setZoneArea(player, s.zone, s.a, s.b);
            // The session ends only after setZoneArea returns; if it throws, the corners stay for
            // another try.
            clear(player); return saved;
        }
        throw new IllegalArgumentException("Use status, select, point, commit or cancel.");
    }

    /**
     * Builds the display state sent to the GUI, formatting each corner as "x, y, z" or "unset".
     * The stored bounds appear as half-open X and Z ranges only when both stored corners are
     * flagged present.
     */
    private static CompoundNBT snapshot(Session s) {
        CompoundNBT tag = new CompoundNBT();
        tag.func_74778_a("token", s.token); tag.func_74778_a("map", s.map); tag.func_74778_a("dimension", s.dimension);
        tag.func_74757_a("selecting", s.selecting);
        tag.func_74778_a("a", s.a == null ? "unset" : s.a.func_177958_n() + ", " + s.a.func_177956_o() + ", " + s.a.func_177952_p());
        tag.func_74778_a("b", s.b == null ? "unset" : s.b.func_177958_n() + ", " + s.b.func_177956_o() + ", " + s.b.func_177952_p());
        CompoundNBT bounds = s.expected.func_74775_l("bounds");
        String area = "unset";
        if (bounds.func_74767_n("hasPos1") && bounds.func_74767_n("hasPos2")) {
            BlockAreaEdges edges = BlockAreaEdges.of(bounds.func_74762_e("x1"), bounds.func_74762_e("z1"),
                bounds.func_74762_e("x2"), bounds.func_74762_e("z2"));
            area = "X [" + edges.minX + ", " + edges.maxXExclusive + ") Z [" + edges.minZ + ", " + edges.maxZExclusive + ")";
        }
        tag.func_74778_a("bounds", area);
        return tag;
    }

    private static void say(ServerPlayerEntity p, String text) { p.func_145747_a(new StringTextComponent(text), net.minecraft.util.Util.field_240973_b_); }

    /**
     * Exposes the compound key that open writes under as a literal.
     */
    public static final class PlayerEntityTag {
        public static final String PERSISTED = "PlayerPersisted";

        private PlayerEntityTag() {}
    }
}
