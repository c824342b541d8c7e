/*
 * Runs a server-side daily reward wheel. A claim rolls a weighted reward and holds it in escrow
 * (SpinItems) in the player's stored NBT state. After a fixed delay the tick moves the escrow into
 * Pending and sets DeliveryDue, then places the items into the inventory. Each client GUI gets a
 * Session whose token and revision every incoming action must match, and every change is answered
 * with a full snapshot packet. Event handlers create and drop the per-player maps on load, login,
 * logout, dimension change and clone.
 */
package com.quaveren.daily;

import com.quaveren.main.XFAchievements;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.daily.DailyActionPacket;
import com.quaveren.packet.daily.DailySnapshotPacket;
import com.quaveren.tdm.TDMAdminKitEdit;
import com.quaveren.tdm.TDMManager;
import com.quaveren.util.XFLog;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.ChatComponentTranslation;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class DailyRewardService {
    /**
     * One open GUI session per player. It is replaced by open and reset, and removed on close
     * (command 0), logout, dimension change and clone.
     */
    private static final Map<EntityPlayerMP, Session> SESSIONS = new WeakHashMap<EntityPlayerMP, Session>();
    /**
     * Players whose load validation threw. state() refuses them, so every path that reads their
     * data reports "unavailable".
     */
    private static final Map<EntityPlayer, Boolean> BLOCKED = new WeakHashMap<EntityPlayer, Boolean>();
    /**
     * Players with an unfinished spin or a due delivery. The server tick polls each entry until
     * complete() returns true.
     */
    private static final Map<EntityPlayerMP, Completion> COMPLETIONS = new WeakHashMap<EntityPlayerMP, Completion>();
    /**
     * false from login until the GUI has been opened once, then true. Players without an entry are
     * not tracked.
     */
    private static final Map<EntityPlayer, Boolean> LOGIN_OPENED = new WeakHashMap<EntityPlayer, Boolean>();
    /**
     * Keyed by UUID, so entries survive a player clone. Cleared on logout and in clear().
     */
    private static final Map<UUID, Long> ACHIEVEMENT_REMINDERS = new HashMap<UUID, Long>();
    /**
     * 5 min = 300000 ms between achievement spin reminders.
     */
    private static final long ACHIEVEMENT_REMINDER_MILLIS = 5L * 60L * 1000L;
    private static final Random RANDOM = new Random();
    /**
     * Counts server ticks on the handler instance. Every 20th END tick runs reminders and session
     * refreshes.
     */
    private int ticks;

    /**
     * token identifies one GUI instance. revision rises with each snapshot and each accepted
     * command, so a packet built from an older view is answered with a fresh snapshot instead of
     * being acted on. animationClaim ties the two animation flags to one spin's Claim id.
     */
    private static final class Session {
        final String token = UUID.randomUUID().toString();
        long revision;
        long day;
        long unlockAt;
        String animationClaim = "";
        boolean animationFinished;
        boolean resultAvailable;
        boolean resultShown;
    }

    /**
     * checkAt is the earliest time the tick will try complete(). failureReported limits logging
     * and chat to one report per job across retries.
     */
    private static final class Completion {
        long checkAt;
        boolean failureReported;
        Completion(long checkAt) { this.checkAt = checkAt; }
    }

    /**
     * A spin counts as unfinished while its SpinItems escrow exists; complete() removes the escrow
     * when it moves to Pending.
     */
    private static boolean unfinished(NBTTagCompound state) {
        return state.func_74764_b("SpinItems");
    }

    /**
     * Adds a job only when none exists, so a running job's 5 s retry backoff is never reset. An
     * unfinished spin waits for CompleteAt; a due delivery gets 0 and runs on the next tick.
     */
    private static void schedule(EntityPlayerMP player, NBTTagCompound state) {
        if ((unfinished(state) || state.func_74767_n("DeliveryDue")) && !COMPLETIONS.containsKey(player)) {
            COMPLETIONS.put(player, new Completion(unfinished(state) ? state.func_74763_f("CompleteAt") : 0L));
        }
    }

    /**
     * Current date as an epoch day in the active config zone.
     */
    private static long today() { return LocalDate.now(com.quaveren.daily.DailyRewardConfig.active().zone).toEpochDay(); }
    /**
     * Returns 0 when the player never claimed. Without a stored AvailableAfter, it falls back to
     * the start of the day after Day in legacyZone.
     */
    private static long availableAfter(NBTTagCompound state) {
        if (!state.func_74764_b("Day")) return 0L;
        return state.func_74764_b("AvailableAfter") ? state.func_74763_f("AvailableAfter") :
            LocalDate.ofEpochDay(state.func_74763_f("Day")).plusDays(1).atStartOfDay(com.quaveren.daily.DailyRewardConfig.active().legacyZone).toInstant().toEpochMilli();
    }

    /**
     * && binds tighter than ||, so ClaimReset or a first claim always qualifies. Otherwise Day
     * must be before today and the current time must have passed availableAfter. Example: Day =
     * today-1 with AvailableAfter still an hour ahead gives false.
     */
    private static boolean eligible(NBTTagCompound state, long today) {
        return state.func_74767_n("ClaimReset") || !state.func_74764_b("Day") || state.func_74763_f("Day") < today &&
            System.currentTimeMillis() >= availableAfter(state);
    }

    /**
     * ClaimReset keeps the streak unchanged. A claim on the day after Day adds one, capped at
     * Integer.MAX_VALUE, and any gap or first claim gives 1. Example: Day=100, Streak=4: today=101
     * gives 5, today=103 gives 1.
     */
    private static int nextStreak(NBTTagCompound state, long today) {
        if (state.func_74767_n("ClaimReset")) return state.func_74762_e("Streak");
        return !state.func_74764_b("Day") || state.func_74763_f("Day") != today - 1 ? 1 :
            state.func_74762_e("Streak") == Integer.MAX_VALUE ? Integer.MAX_VALUE : state.func_74762_e("Streak") + 1;
    }

    /**
     * Sends the translation key "daily.hfr." + result with the given arguments.
     */
    private static void say(EntityPlayer player, String result, Object... args) {
        player.func_145747_a(new ChatComponentTranslation("daily.hfr." + result, args));
    }

    /**
     * Throws IllegalStateException for blocked players; callers catch it and report "unavailable".
     */
    private static NBTTagCompound state(EntityPlayer player) {
        if (BLOCKED.containsKey(player)) throw new IllegalStateException("Daily player data failed to load");
        return DailyRewardStore.read(player);
    }

    /**
     * Clears every in-memory daily-reward mapping: player sessions, login-prompt state,
     * blocked load markers, delayed completion jobs and achievement reminders,
     * together with the achievement tracking.
     */
    public static void clear() {
        SESSIONS.clear();
        BLOCKED.clear();
        COMPLETIONS.clear();
        LOGIN_OPENED.clear();
        ACHIEVEMENT_REMINDERS.clear();
        XFAchievements.clearTracking();
    }

    // Exposes the private state() method to other classes
    public static NBTTagCompound achievementState(EntityPlayerMP player) {
        // Like state(), throws IllegalStateException for a blocked player.
        return state(player);
    }

    /**
     * Resends the snapshot only when the player has a GUI session open and is online.
     */
    public static void achievementBalanceChanged(EntityPlayerMP player) {
        Session session = SESSIONS.get(player);
        if (session != null && online(player)) snapshot(player, session, false, false);
    }

    /**
     * Sets ClaimReset only when the player has claimed before, since a player without Day is
     * already eligible. The reset is committed before the GUI is touched, so a failing refresh is
     * only logged. A replacement session gets a new token, so packets from the old GUI are
     * ignored.
     */
    public static int reset(String admin, EntityPlayerMP player) throws IOException {
        NBTTagCompound state = state(player);
        if (state.func_74764_b("Day")) state.func_74757_a("ClaimReset", true);
        DailyRewardStore.commit(player, state);
        XFLog.info("Daily claim reset by " + admin + " for " + player.func_70005_c_() + " UUID=" + player.func_110124_au());
        Session session = SESSIONS.get(player);
        if (session != null) {
            Session replacement = new Session();
            SESSIONS.put(player, replacement);
            try {
                if (online(player)) snapshot(player, replacement, true, false);
            } catch (RuntimeException e) {
                XFLog.error("Daily reset saved but GUI refresh failed for " + player.func_110124_au(), e);
            }
        }
        say(player, "claim_reset");
        // Returns the number of Pending escrow entries, not an item count.
        return state.func_150295_c("Pending", 10).func_74745_c();
    }

    /**
     * Bumps each session's revision so a spin request composed against the old wheel is refused
     * and answered with a snapshot. A failure for one player is logged and the loop continues.
     */
    public static void definitionsChanged() {
        for (Map.Entry<EntityPlayerMP, Session> entry : SESSIONS.entrySet()) {
            entry.getValue().revision++;
            try {
                if (online(entry.getKey())) snapshot(entry.getKey(), entry.getValue(), false, false);
            } catch (RuntimeException e) {
                XFLog.error("Daily live GUI refresh failed for " + entry.getKey().func_110124_au(), e);
            }
        }
    }

    /**
     * Replaces any earlier session, so packets carrying the previous token stop matching. Consumes
     * the login auto-open when it is tracked.
     */
    public static void open(EntityPlayerMP player) {
        if (!online(player)) return;
        if (LOGIN_OPENED.containsKey(player)) LOGIN_OPENED.put(player, true);
        player.func_71053_j();
        Session session = new Session();
        SESSIONS.put(player, session);
        snapshot(player, session, true, false);
    }

    /**
     * Acts only while LOGIN_OPENED holds false, and sets it to true first, so the auto-open is
     * tried at most once per login. It opens only when no spin or delivery is in progress and a
     * daily claim is available.
     */
    public static void loginReady(EntityPlayerMP player) {
        if (!Boolean.FALSE.equals(LOGIN_OPENED.get(player)) || !online(player)) return;
        LOGIN_OPENED.put(player, true);
        try {
            NBTTagCompound state = state(player);
            if (!unfinished(state) && !state.func_74767_n("DeliveryDue") && com.quaveren.daily.DailyRewardConfig.ready() && eligible(state, today()))
                open(player);
        } catch (IllegalStateException e) {
            say(player, "unavailable");
        }
    }

    /**
     * Three checks must all pass: a flag on the entity, membership in the server's player list,
     * and a check on the player's network connection.
     */
    private static boolean online(EntityPlayerMP player) {
        return !player.field_70128_L && MinecraftServer.func_71276_C().func_71203_ab().field_72404_b.contains(player) &&
            player.field_71135_a.field_147371_a.func_150724_d();
    }

    /**
     * Commands 0 (close), 3 (animation finished) and 4 (result shown) skip the revision check.
     * Commands 1 (daily spin), 5 (achievement spin) and 2 (deliver) need the current revision. Any
     * other value still bumps the revision and gets a snapshot.
     */
    public static void action(EntityPlayerMP player, String token, long revision, int command, String claim) {
        Session session = SESSIONS.get(player);
        if (session == null || !session.token.equals(token) || !online(player)) return;
        if (command == 0) { SESSIONS.remove(player); return; }
        if (command == 3) {
            if (session.animationClaim.equals(claim)) session.animationFinished = true;
            return;
        }
        if (command == 4) {
            // A result counts as shown only once the spin has completed, and only for the claim
            // this session is animating.
            if (session.resultAvailable && session.animationClaim.equals(claim)) session.resultShown = true;
            return;
        }
        // A stale revision gets the current view without any change.
        if (revision != session.revision) { snapshot(player, session, false, false); return; }
        // Bumped before the work runs, so a resend of the same packet no longer matches.
        session.revision++;
        boolean spun = false;
        try {
            NBTTagCompound state = state(player);
            // Refusals are checked in this order: empty table, disabled config, spin or delivery
            // still open, no eligibility or achievement spins left, uncollected Pending.
            if (command == 1 || command == 5) {
                boolean achievement = command == 5;
                long today = today();
                com.quaveren.daily.DailyRewardConfig.Table table = com.quaveren.daily.DailyRewardConfig.active();
                if (table.rewards.isEmpty()) say(player, "empty");
                else if (!com.quaveren.daily.DailyRewardConfig.ready()) say(player, "disabled");
                else if (unfinished(state) || state.func_74767_n("DeliveryDue")) say(player, "claimed");
                else if (!(achievement ? state.func_74762_e("AchievementSpins") > 0 : eligible(state, today)))
                    say(player, achievement ? "no_achievement_spins" : "claimed");
                else if (state.func_150295_c("Pending", 10).func_74745_c() > 0) say(player, "collect_first");
                else {
                // Weighted pick example: weights 50, 30, 20 and roll 65. 65-50 gives 15, not below
                // 0. 15-30 gives -15, so selected is 1. The loop stops before the last index, so
                // the last reward takes whatever is left.
                int roll = RANDOM.nextInt(table.totalWeight), selected = 0;
                for (; selected < table.rewards.size() - 1; selected++) {
                    roll -= table.rewards.get(selected).weight;
                    if (roll < 0) break;
                }
                com.quaveren.daily.DailyRewardConfig.Reward reward = table.rewards.get(selected);
                NBTTagList delivery = new NBTTagList(), wheel = new NBTTagList();
                // Achievement spins neither read nor advance the streak. Their streak of 0 still
                // gives a multiplier of 1.
                int streak = achievement ? 0 : nextStreak(state, today);
                long multiplier = Math.max(1, streak);
                for (com.quaveren.daily.DailyRewardConfig.Reward entry : table.rewards) wheel.func_74742_a(entry.preview(multiplier));
                // The result is a copy of the selected wheel preview, so the delivered amount
                // equals the shown amount.
                NBTTagCompound result = (NBTTagCompound) wheel.func_150305_b(selected).func_74737_b();
                reward.append(delivery, result.func_74763_f("amount"));
                NBTTagCompound delivered = state.func_74775_l("Milestones");
                // A milestone bonus applies only to daily spins whose new streak is a milestone
                // key not yet recorded in Milestones. Otherwise Bonus is removed so the previous
                // claim's bonus is not shown again.
                com.quaveren.daily.DailyRewardConfig.Reward milestone = achievement || !table.milestones.containsKey(streak) ? null : table.reward(table.milestones.get(streak));
                if (milestone != null && !delivered.func_74764_b(Integer.toString(streak))) { milestone.append(delivery); delivered.func_74757_a(Integer.toString(streak), true); state.func_74782_a("Bonus", milestone.preview()); }
                else state.func_82580_o("Bonus");
                // Throws before the commit; the handler below reports "unavailable".
                if (delivery.func_74745_c() > 8192) throw new IllegalStateException("Daily escrow capacity exceeded");
                if (achievement) state.func_74768_a("AchievementSpins", state.func_74762_e("AchievementSpins") - 1);
                else {
                    // Records the claimed day and streak, clears ClaimReset, and gates the next
                    // claim until midnight in the active zone.
                    state.func_74772_a("Day", today); state.func_74768_a("Streak", streak);
                    state.func_82580_o("ClaimReset"); state.func_74772_a("AvailableAfter", LocalDate.ofEpochDay(today).plusDays(1)
                        .atStartOfDay(table.zone).toInstant().toEpochMilli());
                }
                // Tells the snapshot which kind of spin the last result came from.
                state.func_74757_a("AchievementSpin", achievement);
                // The result is rolled now but only revealed after a server-owned delay.
                state.func_74778_a("Claim", UUID.randomUUID().toString());
                state.func_74782_a("Result", result); state.func_74782_a("Wheel", wheel); state.func_74768_a("Selected", selected);
                state.func_74782_a("SpinItems", delivery); state.func_74782_a("Milestones", delivered);
                // The tick job will not move the escrow before this time.
                state.func_74772_a("CompleteAt", System.currentTimeMillis() + DailyActionPacket.SPIN_MILLIS);
                // The spin is saved in this single commit. spun is set only after it succeeds, so
                // the snapshot flags a spin only when it was stored.
                DailyRewardStore.commit(player, state);
                spun = true;
                // Scheduled after the commit, so the job's checkAt is the stored CompleteAt.
                schedule(player, state);
                }
            } else if (command == 2) deliver(player);
        } catch (IOException e) {
            // A save failure is logged and the player told; the snapshot below still goes out.
            XFLog.error("Daily reward save failed for " + player.func_110124_au() + "; uncommitted changes rolled back", e);
            say(player, "save_failed");
        } catch (IllegalStateException e) {
            XFLog.error("Daily rewards unavailable for " + player.func_110124_au(), e);
            say(player, "unavailable");
        } catch (ArithmeticException e) {
            // Quantity overflow during the claim is treated as a refused claim.
            XFLog.error("Daily reward quantity overflow for " + player.func_110124_au() + "; claim not accepted", e);
            say(player, "unavailable");
        }
        // Sent after refusals and errors too, so the client always receives the new revision.
        snapshot(player, session, false, spun);
    }

    /**
     * Moves Pending escrow into the main inventory and clears DeliveryDue. Entries that do not
     * fit, or whose item cannot be resolved, stay in Pending.
     */
    private static void deliver(EntityPlayerMP player) throws IOException {
        NBTTagCompound state = state(player);
        NBTTagList pending = state.func_150295_c("Pending", 10);
        // The delivery flag is cleared before any save.
        boolean deliveryDue = state.func_74767_n("DeliveryDue");
        state.func_82580_o("DeliveryDue");
        // Nothing to place; only a cleared flag may need saving.
        if (pending.func_74745_c() == 0) {
            // Persist the cleared flag only if it was set.
            if (deliveryDue) DailyRewardStore.commit(player, state);
            return;
        }
        // Delivery waits during an admin kit edit or an enabled TDM world, or when either of the
        // other two player checks holds. DeliveryDue is still cleared so the tick job ends;
        // Pending waits for a later command 2.
        if (TDMAdminKitEdit.isEditing(player) || TDMManager.isEnabled(player.field_70170_p) || player.field_71070_bA != player.field_71069_bz || player.field_71071_by.func_70445_o() != null) {
            if (deliveryDue) DailyRewardStore.commit(player, state);
            say(player, "delivery_deferred"); return;
        }
        // Copies each slot, so any failure can restore the inventory before rethrowing.
        ItemStack[] snapshot = new ItemStack[player.field_71071_by.field_70462_a.length];
        for (int i = 0; i < snapshot.length; i++) snapshot[i] = ItemStack.func_77944_b(player.field_71071_by.field_70462_a[i]);
        NBTTagList remaining = new NBTTagList(); boolean changed = false, missingItem = false;
        try {
            for (int i = 0; i < pending.func_74745_c(); i++) {
                NBTTagCompound entry = pending.func_150305_b(i);
                String registry = entry.func_74779_i("Registry");
                // Entries with an empty or unknown registry name are kept unchanged and reported
                // as a missing item.
                if (registry.isEmpty() || !Item.field_150901_e.func_148741_d(registry)) { remaining.func_74742_a(entry.func_74737_b()); missingItem = true; continue; }
                // Resolve the numeric item id from the stored registry name.
                NBTTagCompound resolved = (NBTTagCompound) entry.func_74737_b();
                // Builds the stack with the id that the registry name resolves to.
                resolved.func_74777_a("id", (short) Item.func_150891_b((Item) Item.field_150901_e.func_82594_a(registry)));
                ItemStack template = ItemStack.func_77949_a(resolved);
                if (template == null) { remaining.func_74742_a(entry.func_74737_b()); missingItem = true; continue; }
                // Remaining carries the exact leftover of a partly delivered entry; otherwise the
                // stack's own size is used.
                long amount = entry.func_74764_b("Remaining") ? entry.func_74763_f("Remaining") : template.field_77994_a;
                // The template is set to one unit; each new stack is a copy with its own size.
                long before = amount; template.field_77994_a = 1;
                // Never allocate above an active inventory limit or a constructed item's smallest capacity.
                int cap = Math.min(64, Math.min(player.field_71071_by.func_70297_j_(), template.func_77976_d()));
                // Pass 0 tops up matching stacks and pass 1 fills empty slots. Example: cap 64,
                // amount 100, one matching slot holding 40. Pass 0 moves 24, leaving 76. Pass 1
                // fills an empty slot with 64, then another with 12.
                for (int pass = 0; pass < 2 && amount > 0; pass++) for (int slot = 0; slot < snapshot.length && amount > 0; slot++) {
                    ItemStack current = player.field_71071_by.field_70462_a[slot];
                    if (pass == 0 && current != null && current.func_77969_a(template) && ItemStack.func_77970_a(current, template)) {
                        // Room is clamped at 0, so an overfull stack takes nothing.
                        int room = Math.max(0, Math.min(cap, current.func_77976_d()) - current.field_77994_a), move = (int) Math.min(amount, room);
                        current.field_77994_a += move; amount -= move;
                    } else if (pass == 1 && current == null) {
                        int move = (int) Math.min(amount, Math.max(0, cap)); if (move <= 0) continue;
                        ItemStack stack = template.func_77946_l(); stack.field_77994_a = move;
                        player.field_71071_by.field_70462_a[slot] = stack; amount -= move;
                    }
                }
                // Only entries that actually moved items mark the inventory as changed.
                changed |= amount != before;
                // Escrow stores one unit and the exact remainder.
                if (amount > 0) {
                    NBTTagCompound remainder = (NBTTagCompound) entry.func_74737_b();
                    // Example: 12 units that did not fit are stored as Count 1 and Remaining 12.
                    remainder.func_74774_a("Count", (byte) 1); remainder.func_74772_a("Remaining", amount);
                    remaining.func_74742_a(remainder);
                }
            }
            // Saves only when items moved or the DeliveryDue flag was cleared.
            if (changed || deliveryDue) { state.func_74782_a("Pending", remaining); DailyRewardStore.commit(player, state); }
        } catch (IOException | RuntimeException e) {
            // Restores every slot on any failure, then rethrows for the caller to report.
            for (int i = 0; i < snapshot.length; i++) player.field_71071_by.field_70462_a[i] = snapshot[i];
            throw e;
        }
        // Sends the inventory updates and the "delivered" message only after a change.
        if (changed) { player.field_71071_by.func_70296_d(); player.field_71069_bz.func_75142_b(); say(player, "delivered"); }
        // An unresolved item takes precedence over "inventory full" in the message.
        if (remaining.func_74745_c() > 0) say(player, missingItem ? "missing_item" : "inventory_full");
    }

    /**
     * Builds the full GUI state packet. Every call bumps the session revision, so the client
     * always holds the value that the next action must echo.
     */
    private static void snapshot(EntityPlayerMP player, Session session, boolean opening, boolean spun) {
        NBTTagCompound out = new NBTTagCompound();
        out.func_74778_a("token", session.token); out.func_74772_a("revision", ++session.revision);
        out.func_74757_a("opening", opening); out.func_74757_a("spin", spun);
        // The tick compares day and unlockAt to decide when this session needs a refresh.
        long today = today(); session.day = today; session.unlockAt = 0L;
        com.quaveren.daily.DailyRewardConfig.Table table = com.quaveren.daily.DailyRewardConfig.active();
        // Default reset time: the next midnight in the active zone.
        long resetMillis = LocalDate.ofEpochDay(today).plusDays(1).atStartOfDay(table.zone).toInstant().toEpochMilli();
        try {
            // Any snapshot that sees an open spin or delivery makes sure a completion job exists.
            NBTTagCompound state = state(player); boolean unfinished = unfinished(state); schedule(player, state);
            out.func_74757_a("unfinished", unfinished); out.func_74757_a("achievementSpin", state.func_74767_n("AchievementSpin"));
            out.func_74768_a("achievementSpins", state.func_74762_e("AchievementSpins"));
            out.func_74757_a("achievementEligible", !unfinished && !state.func_74767_n("DeliveryDue") && state.func_150295_c("Pending", 10).func_74745_c() == 0 && state.func_74762_e("AchievementSpins") > 0 && com.quaveren.daily.DailyRewardConfig.ready());
            // The result is available once the spin has finished but its delivery is still due.
            out.func_74757_a("deliveryDue", state.func_74767_n("DeliveryDue")); session.resultAvailable = !unfinished && state.func_74767_n("DeliveryDue");
            // A reopened GUI adopts the stored Claim, so command 4 can still match it.
            if (session.resultAvailable && session.animationClaim.isEmpty()) session.animationClaim = state.func_74779_i("Claim");
            if (unfinished) {
                // Remaining spin time, clamped to the range 0..SPIN_MILLIS.
                out.func_74772_a("remainingMillis", Math.max(0, Math.min(DailyActionPacket.SPIN_MILLIS,
                    state.func_74763_f("CompleteAt") - System.currentTimeMillis())));
                // A new claim restarts both animation flags for this session.
                if (!session.animationClaim.equals(state.func_74779_i("Claim"))) {
                    session.animationClaim = state.func_74779_i("Claim"); session.animationFinished = false; session.resultShown = false;
                }
            }
            long nextAt = availableAfter(state);
            // unlockAt is set only while the claim is still time-gated and no reset applies.
            if (!state.func_74767_n("ClaimReset") && nextAt > System.currentTimeMillis()) session.unlockAt = nextAt;
            boolean canClaim = eligible(state, today);
            // When a claim was already made and none is possible yet, the shown reset is the later
            // of AvailableAfter and midnight after Day.
            if (state.func_74764_b("Day") && !canClaim)
                resetMillis = Math.max(nextAt, LocalDate.ofEpochDay(state.func_74763_f("Day")).plusDays(1)
                    .atStartOfDay(table.zone).toInstant().toEpochMilli());
            // The shown streak survives only if the last claim was today or yesterday, or a reset
            // applies; otherwise 0.
            int streak = state.func_74764_b("Day") && (state.func_74767_n("ClaimReset") || state.func_74763_f("Day") >= today - 1)
                ? state.func_74762_e("Streak") : 0;
            out.func_74768_a("streak", streak);
            // Example: Streak 4 claimed yesterday and claimable now gives 5. If not claimable, the
            // shown streak plus one is used, capped.
            out.func_74768_a("nextStreak", canClaim ? nextStreak(state, today) : streak == Integer.MAX_VALUE ? streak : streak + 1);
            out.func_74772_a("nextMultiplier", Math.max(1, out.func_74762_e("nextStreak")));
            out.func_74757_a("eligible", !unfinished && !state.func_74767_n("DeliveryDue") && canClaim && com.quaveren.daily.DailyRewardConfig.ready());
            out.func_74768_a("pending", state.func_150295_c("Pending", 10).func_74745_c());
            out.func_74757_a("disabled", !com.quaveren.daily.DailyRewardConfig.ready());
            out.func_74757_a("empty", table.rewards.isEmpty()); out.func_74778_a("claim", state.func_74779_i("Claim"));
            if (!unfinished && state.func_74764_b("Result")) out.func_74782_a("result", state.func_74781_a("Result").func_74737_b());
            if (!unfinished && state.func_74764_b("Bonus")) out.func_74782_a("bonus", state.func_74781_a("Bonus").func_74737_b());
            NBTTagList wheel = new NBTTagList();
            // While the last spin still matters, the stored wheel and selection are shown.
            // Otherwise fresh previews are shown with selected -1.
            if (state.func_74764_b("Claim") && (unfinished || state.func_74767_n("DeliveryDue") || !canClaim ||
                state.func_150295_c("Pending", 10).func_74745_c() > 0)) {
                wheel = state.func_150295_c("Wheel", 10); out.func_74768_a("selected", state.func_74762_e("Selected"));
            } else {
                for (com.quaveren.daily.DailyRewardConfig.Reward entry : table.rewards) wheel.func_74742_a(entry.preview(out.func_74763_f("nextMultiplier")));
                out.func_74768_a("selected", -1);
            }
            // A stored selection shows the multiplier recorded in its Result, with a minimum of 1.
            long wheelMultiplier = out.func_74762_e("selected") >= 0 ? Math.max(1, state.func_74775_l("Result").func_74763_f("multiplier")) :
                out.func_74763_f("nextMultiplier");
            out.func_74772_a("wheelMultiplier", wheelMultiplier); out.func_74782_a("wheel", wheel);
            // Announces the first milestone above the current streak that is not yet recorded, in
            // the map's iteration order.
            for (Map.Entry<Integer, String> entry : table.milestones.entrySet()) if (entry.getKey() > streak && !state.func_74775_l("Milestones").func_74764_b(entry.getKey().toString())) {
                out.func_74768_a("milestone", entry.getKey()); out.func_74782_a("milestoneReward", table.reward(entry.getValue()).preview()); break;
            }
        } catch (IllegalStateException e) { out.func_74757_a("unavailable", true); }
        // The reset time is sent even when the state could not be read.
        out.func_74778_a("reset", Instant.ofEpochMilli(resetMillis).atZone(table.zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm z")));
        PacketDispatcher.wrapper.sendTo(new DailySnapshotPacket(out), player);
    }

    @SubscribeEvent
    public void load(PlayerEvent.LoadFromFile event) {
        // Only server-side loads validate daily data.
        if (event.entityPlayer.field_70170_p.field_72995_K) return;
        // Reconciles, then reads the state as a check. Any exception blocks the player until
        // logout.
        try { DailyRewardStore.reconcileLoad(event.entityPlayer); state(event.entityPlayer); }
        catch (Exception e) { BLOCKED.put(event.entityPlayer, true); XFLog.error("Daily player data could not be validated; claims disabled for " + event.playerUUID, e); }
    }

    @SubscribeEvent
    public void login(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) return;
        // putIfAbsent keeps an existing due time; logout removes it, so a new login waits a full 5
        // minutes.
        ACHIEVEMENT_REMINDERS.putIfAbsent(event.player.func_110124_au(), System.currentTimeMillis() + ACHIEVEMENT_REMINDER_MILLIS);
        try {
            // false marks the auto-open as pending for loginReady.
            NBTTagCompound state = state(event.player); if (!LOGIN_OPENED.containsKey(event.player)) LOGIN_OPENED.put(event.player, false);
            schedule((EntityPlayerMP) event.player, state);
            // The chat prompt is skipped while a spin is unfinished.
            if (!unfinished(state) && com.quaveren.daily.DailyRewardConfig.ready() && eligible(state, today())) say(event.player, "login");
            if (state.func_150295_c("Pending", 10).func_74745_c() > 0) say(event.player, "pending");
        } catch (IllegalStateException e) { say(event.player, "unavailable"); }
    }

    /**
     * Drops every per-player entry, including the UUID-keyed reminder.
     */
    @SubscribeEvent public void logout(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerLoggedOutEvent event) { SESSIONS.remove(event.player); BLOCKED.remove(event.player); COMPLETIONS.remove(event.player); LOGIN_OPENED.remove(event.player); ACHIEVEMENT_REMINDERS.remove(event.player.func_110124_au()); }
    /**
     * A dimension change closes the GUI session; later packets with its token are ignored.
     */
    @SubscribeEvent public void dimension(cpw.mods.fml.common.gameevent.PlayerEvent.PlayerChangedDimensionEvent event) { SESSIONS.remove(event.player); }
    /**
     * Carries the login-open and blocked markers to the new entity. It drops the old session and
     * job, and schedules a new job unless the player is blocked.
     */
    @SubscribeEvent public void clone(PlayerEvent.Clone event) { SESSIONS.remove(event.original); COMPLETIONS.remove(event.original); Boolean opened = LOGIN_OPENED.remove(event.original); if (opened != null) LOGIN_OPENED.put(event.entityPlayer, opened); if (BLOCKED.containsKey(event.original)) BLOCKED.put(event.entityPlayer, true); if (event.entityPlayer instanceof EntityPlayerMP && !BLOCKED.containsKey(event.entityPlayer)) schedule((EntityPlayerMP) event.entityPlayer, state(event.entityPlayer)); }

    /** Returns true once the reveal was delivered or deferred, false while it must still wait. Failures are retried by the tick. */
    private static boolean complete(EntityPlayerMP player, long now) throws IOException {
        // A blocked player throws here; the tick treats it as a failure and retries with backoff.
        NBTTagCompound state = state(player); Session session = SESSIONS.get(player);
        if (unfinished(state)) {
            // Waits until the stored CompleteAt.
            if (now < state.func_74763_f("CompleteAt")) return false;
            // An already-open result must finish its animation before rewards move out of escrow.
            if (session != null && session.animationClaim.equals(state.func_74779_i("Claim")) && !session.animationFinished) return false;
            NBTTagList pending = state.func_150295_c("Pending", 10), spin = state.func_150295_c("SpinItems", 10);
            // Escrow moves to Pending and DeliveryDue is set, all saved in one commit.
            for (int i = 0; i < spin.func_74745_c(); i++) pending.func_74742_a(spin.func_150305_b(i).func_74737_b());
            state.func_74782_a("Pending", pending); state.func_82580_o("SpinItems"); state.func_82580_o("CompleteAt");
            state.func_74757_a("DeliveryDue", true);
            DailyRewardStore.commit(player, state); if (session != null) snapshot(player, session, false, false);
        }
        // Returns true with nothing due, which ends the job.
        if (!state.func_74767_n("DeliveryDue")) return true;
        // The escrow may move into the inventory only after the result was actually displayed to this session.
        if (session != null && session.animationClaim.equals(state.func_74779_i("Claim")) && !session.resultShown) return false;
        // The snapshot is sent even when delivery throws, and the exception still reaches the
        // tick.
        try { deliver(player); } finally { if (session != null) snapshot(player, session, false, false); }
        return true;
    }

    /**
     * Checks every online player. The first sighting only sets a due time. When due, the next time
     * is set before the message, and blocked players are skipped silently.
     */
    private static void remindAchievementSpins(long now) {
        for (Object candidate : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            EntityPlayerMP player = (EntityPlayerMP) candidate; if (!online(player)) continue;
            UUID playerId = player.func_110124_au(); Long due = ACHIEVEMENT_REMINDERS.get(playerId);
            if (due == null) { ACHIEVEMENT_REMINDERS.put(playerId, now + ACHIEVEMENT_REMINDER_MILLIS); continue; }
            if (now < due) continue;
            ACHIEVEMENT_REMINDERS.put(playerId, now + ACHIEVEMENT_REMINDER_MILLIS);
            try { if (state(player).func_74762_e("AchievementSpins") > 0) player.func_145747_a(new ChatComponentText("You have unclaimed achievement spin rewards! Run /xdaily to use them.")); }
            catch (IllegalStateException ignored) { }
        }
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<EntityPlayerMP, Completion>> scheduled = COMPLETIONS.entrySet().iterator();
        while (scheduled.hasNext()) {
            Map.Entry<EntityPlayerMP, Completion> entry = scheduled.next(); EntityPlayerMP player = entry.getKey(); Completion completion = entry.getValue();
            // The job stays queued while it is not yet due or the player is offline.
            if (now < completion.checkAt || !online(player)) continue;
            // Removed only when complete() reports success.
            try { if (complete(player, now)) scheduled.remove(); }
            catch (IOException | RuntimeException e) {
                // Back off to avoid a disk/NBT exception loop; the unchanged escrow remains the recovery state.
                completion.checkAt = now + 5000L;
                // Reports once per job, while retries continue every 5 s.
                if (!completion.failureReported) {
                    completion.failureReported = true;
                    XFLog.error("Daily completion/delivery failed for " + player.func_110124_au() + "; saved escrow retained", e);
                    say(player, e instanceof IOException ? "save_failed" : "unavailable");
                }
            }
        }
        // The remaining work runs every 20 ticks.
        if (++ticks % 20 != 0) return;
        remindAchievementSpins(now);
        if (SESSIONS.isEmpty()) return; long today = today();
        for (Map.Entry<EntityPlayerMP, Session> entry : SESSIONS.entrySet()) {
            // Skips sessions still on the same day whose unlock time is unset or not yet reached.
            // Example: unlockAt 10:00, now 10:00:01, so it refreshes.
            if (entry.getValue().day == today && (entry.getValue().unlockAt <= 0 || entry.getValue().unlockAt > System.currentTimeMillis())) continue;
            if (online(entry.getKey())) snapshot(entry.getKey(), entry.getValue(), false, false);
        }
    }
}
