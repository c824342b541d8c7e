/*
 * Defines the mod's achievement page and tracks each player's progress toward it on the server.
 * Goals register in declaration order, each with a source (acquired, mining, kills, action or
 * travel) and a target. saveProgress turns stat counters and queued action ids into completion
 * flags, grants one spin per newly rewarded goal, and commits the store only when the achievement
 * data changed. Block placements and city founding queue Runnables in ACTIONS, which run at the
 * end of each server tick or on logout, before any save. synchronize then sends a snapshot to
 * ready clients, and the client keeps the latest one to render progress in achievement tooltips.
 */
package com.quaveren.main;

import com.quaveren.blocks.BlockDummyable;
import com.quaveren.blocks.ModBlocks;
import com.quaveren.daily.DailyRewardConfig;
import com.quaveren.daily.DailyRewardService;
import com.quaveren.daily.DailyRewardStore;
import com.quaveren.handler.MultiblockHandler;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.daily.DailySnapshotPacket;
import com.quaveren.util.XFLog;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.handshake.NetworkDispatcher;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import io.netty.channel.Channel;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.achievement.GuiAchievements;
import net.minecraft.client.resources.I18n;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.NetworkManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.Achievement;
import net.minecraft.stats.StatBase;
import net.minecraft.stats.StatList;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.AchievementPage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.ForgeDirection;
import net.minecraftforge.event.world.BlockEvent;

public final class XFAchievements {

    /**
     * Filled by goal() as the static achievement fields initialize. It must be declared above
     * them, because static fields initialize in textual order and goal() would otherwise meet a
     * null list. Its order is the page order and the iteration order for saving and syncing.
     */
    private static final List<Goal> GOALS = new ArrayList<>();
    /**
     * Action ids per player UUID that are waiting for a successful save. saveProgress removes an
     * entry only after committing, so a failed save keeps the ids for the next attempt.
     */
    private static final Map<UUID, Set<String>> PENDING_ACTIONS = new HashMap<>();
    /**
     * UUIDs whose most recent save failed. add() returns false on repeats, so the error is logged
     * once per run of failures; a successful save clears the entry.
     */
    private static final Set<UUID> FAILED = new HashSet<>();
    /**
     * Players who logged in and have not yet been sent a snapshot. tick retries them every tick
     * until canSynchronize passes.
     */
    private static final Set<UUID> PENDING_SYNC = new HashSet<>();
    /**
     * Players in the middle of logout. canSynchronize rejects them, so saves triggered during
     * logout never send packets over the closing connection.
     */
    private static final Set<EntityPlayerMP> DISCONNECTING = new HashSet<>();
    /**
     * Deferred work, drained first-in first-out by flushActions.
     */
    private static final ArrayDeque<Runnable> ACTIONS = new ArrayDeque<>();
    /**
     * Built lazily on the first save from StatList.field_75934_C, with nulls skipped;
     * clearTracking resets it so the next save rebuilds it.
     */
    private static Set<StatBase> miningStats;
    /**
     * Counts server ticks on the single registered listener and drives the 100-tick periodic sync.
     */
    private int ticks;

    // --- Acquisition ------------------------------------------------------------

    public static final Achievement windmill = goal("windmill", -1, 3, new ItemStack(ModBlocks.machine_grainmill), "acquired", 1);

    public static final Achievement fishingNet = goal("fishingNet", 3, 3, new ItemStack(ModBlocks.machine_net), "acquired", 1);

    // --- Milestones -------------------------------------------------------------

    public static final Achievement mining = goal("mine500", -3, 0, new ItemStack(Items.field_151035_b), "mining", 500L);

    /**
     * All kill tiers read the same kill counter and differ only in target, so one save can
     * complete several tiers at once.
     */
    public static final Achievement kill1 = goal("kill1", -3, -3, new ItemStack(Items.field_151040_l), "kills", 1);
    public static final Achievement kill20 = goal("kill20", -1, -3, new ItemStack(Items.field_151040_l), "kills", 20);
    public static final Achievement kill50 = goal("kill50", 1, -3, new ItemStack(Items.field_151040_l), "kills", 50);
    public static final Achievement kill100 = goal("kill100", 3, -3, new ItemStack(Items.field_151040_l), "kills", 100);
    public static final Achievement kill150 = goal("kill150", -3, -5, new ItemStack(Items.field_151048_u), "kills", 150);
    public static final Achievement kill200 = goal("kill200", -1, -5, new ItemStack(Items.field_151048_u), "kills", 200);
    public static final Achievement kill500 = goal("kill500", 1, -5, new ItemStack(Items.field_151048_u), "kills", 500);
    /**
     * Passing false means completing this goal grants no spin, and its tooltip omits the reward
     * line.
     */
    public static final Achievement kill1000 = goal("kill1000", 3, -5, new ItemStack(Items.field_151048_u), "kills", 1000, false);

    // --- Actions ----------------------------------------------------------------

    public static final Achievement city = goal("city", -1, 0, new ItemStack(ModBlocks.clowder_flag), "action", 1);
    /**
     * Action goals complete when progress holds 1 under their id, so each id here must match the
     * string that placed() or cityFounded() passes to action().
     */
    public static final Achievement statue = goal("statue", 1, 0, new ItemStack(ModBlocks.statue), "action", 1);
    public static final Achievement university = goal("university", 3, 0, new ItemStack(ModBlocks.machine_uni), "action", 1);
    public static final Achievement warpTent = goal("warpTent", -3, 5, new ItemStack(ModBlocks.tp_tent), "action", 1);
    public static final Achievement temple = goal("temple", -1, 5, new ItemStack(ModBlocks.machine_temple), "action", 1);
    public static final Achievement officerChest = goal("officerChest", 1, 5, new ItemStack(ModBlocks.officer_chest), "action", 1);

    // --- Exploration ------------------------------------------------------------

    public static final Achievement mapInspector = goal("mapInspector", 3, 5, new ItemStack(Items.field_151148_bJ), "travel", 0);

    /**
     * Only register() creates an instance, and that single instance serves as the event listener.
     */
    private XFAchievements() { }

    /**
     * Defaults to granting a spin on completion.
     */
    private static Achievement goal(String id, int x, int y, ItemStack icon, String source, long target) {
        return goal(id, x, y, icon, source, target, true);
    }

    private static Achievement goal(
            String id,
            int x,
            int y,
            ItemStack icon,
            String source,
            long target,
            boolean grantsSpin) {
        Goal goal = new Goal(id, x, y, icon, source, target, grantsSpin);
        // Adding the goal before returning puts every declared achievement on the page that
        // register() builds.
        GOALS.add(goal);
        return goal.func_75971_g();
    }

    /**
     * Achievement subclass that carries the goal's id, its progress source, its fixed amount and
     * whether completion earns a spin.
     */
    private static final class Goal extends Achievement {

        final String id;
        final String source;
        final long amount;
        final boolean grantsSpin;

        Goal(String id, int x, int y, ItemStack icon, String source, long amount, boolean grantsSpin) {
            // The id also serves as the key in the saved Progress, Completed and Rewarded
            // compounds and in the snapshot, so two goals with one id would share the same
            // entries.
            super("achievement.hfr." + id, "hfr." + id, x, y, icon, null);
            this.id = id;
            this.source = source;
            this.amount = amount;
            this.grantsSpin = grantsSpin;
        }

        /**
         * Travel goals ignore their stored amount, which is why mapInspector passes 0, and use the
         * config value times 100. A config of 1000 gives 100000. The config is read on every call,
         * so a change applies at the next save.
         */
        long target() {
            return source.equals("travel")
                    ? 100L * DailyRewardConfig.achievementTravelBlocks
                    : amount;
        }

        @Override
        @cpw.mods.fml.relauncher.SideOnly(cpw.mods.fml.relauncher.Side.CLIENT)
        public IChatComponent func_150951_e() {
            IChatComponent name = super.func_150951_e();
            // On the server side the name is returned untouched.
            if (FMLCommonHandler.instance().getEffectiveSide() != Side.CLIENT) return name;
            Minecraft mc = Minecraft.func_71410_x();
            // Only inside the achievements screen, names wider than 160 are cut to 148 plus "...".
            // func_75989_e puts the full name back at the top of the description.
            if (mc.field_71462_r instanceof GuiAchievements && mc.field_71466_p.func_78256_a(name.func_150260_c()) > 160) {
                return new ChatComponentText(mc.field_71466_p.func_78269_a(name.func_150260_c(), 148) + "...");
            }
            return name;
        }

        @Override
        @cpw.mods.fml.relauncher.SideOnly(cpw.mods.fml.relauncher.Side.CLIENT)
        public String func_75989_e() {
            Minecraft mc = Minecraft.func_71410_x();
            String text = super.func_75989_e();
            String name = super.func_150951_e().func_150260_c();
            // Uses the same 160 threshold as func_150951_e, so a truncated title still appears in
            // full.
            if (mc.field_71466_p.func_78256_a(name) > 160) text = name + "\n" + text;
            // Shows a waiting line when no snapshot exists, or when the snapshot was received for
            // a different player object than the current one.
            if (mc.field_71439_g == null
                    || clientPlayer == null
                    || clientPlayer.get() != mc.field_71439_g
                    || clientData == null) {
                return text + "\n" + I18n.func_135052_a(grantsSpin
                        ? "achievement.hfr.waiting"
                        : "achievement.hfr.waitingProgress");
            }
            NBTTagCompound entry = clientData.func_74775_l(id);
            long target = entry.func_74763_f("target");
            // Clamps progress to the target so the display never exceeds 100 percent.
            long current = Math.min(target, entry.func_74763_f("progress"));
            // Travel values are shown divided by 100 with two decimals; progress 12345 against
            // target 100000 reads "123.45 / 1,000".
            String progress = source.equals("travel")
                    ? String.format(Locale.ROOT, "%.2f / %,d", current / 100.0D, target / 100L)
                    : String.format(Locale.ROOT, "%,d / %,d", current, target);
            return text
                    + "\n" + I18n.func_135052_a("achievement.hfr.progress", progress)
                    + "\n" + I18n.func_135052_a(entry.func_74767_n("complete")
                            ? "achievement.hfr.complete" : "achievement.hfr.incomplete")
                    + (grantsSpin ? "\n" + I18n.func_135052_a(entry.func_74767_n("rewarded")
                            ? "achievement.hfr.rewarded" : "achievement.hfr.reward") : "");
        }
    }

    @cpw.mods.fml.relauncher.SideOnly(cpw.mods.fml.relauncher.Side.CLIENT)
    private static WeakReference<EntityPlayer> clientPlayer;
    @cpw.mods.fml.relauncher.SideOnly(cpw.mods.fml.relauncher.Side.CLIENT)
    private static NBTTagCompound clientData;

    /**
     * Replaces the previous snapshot outright. The weak reference lets an old player object be
     * collected, and func_75989_e compares it against the current player.
     */
    @cpw.mods.fml.relauncher.SideOnly(cpw.mods.fml.relauncher.Side.CLIENT)
    public static void receiveClient(EntityPlayer player, NBTTagCompound data) {
        clientPlayer = new WeakReference<>(player);
        clientData = data;
    }

    /**
     * One listener goes on both buses, because PlaceEvent arrives on the Forge bus while the
     * player and tick events arrive on the FML bus.
     */
    public static void register() {
        AchievementPage.registerAchievementPage(new AchievementPage("Xenofactions", GOALS.toArray(new Achievement[GOALS.size()])));
        XFAchievements events = new XFAchievements();
        MinecraftForge.EVENT_BUS.register(events);
        FMLCommonHandler.instance().bus().register(events);
    }

    /**
     * Drops queued actions without running them; miningStats is rebuilt on the next save.
     */
    public static void clearTracking() {
        ACTIONS.clear();
        PENDING_ACTIONS.clear();
        FAILED.clear();
        PENDING_SYNC.clear();
        DISCONNECTING.clear();
        miningStats = null;
    }

    /**
     * Polls until the queue is empty, so actions added while draining also run in this call.
     */
    public static void flushActions() {
        Runnable action;
        while ((action = ACTIONS.poll()) != null) action.run();
    }

    public static void onAcquired(EntityPlayer player, ItemStack stack) {
        // Does nothing when field_72995_K is set on the player's world or the stack is null; other
        // items are ignored.
        if (player.field_70170_p.field_72995_K || stack == null) return;
        if (stack.func_77973_b() == Item.func_150898_a(ModBlocks.machine_grainmill)) player.func_71029_a(windmill);
        else if (stack.func_77973_b() == Item.func_150898_a(ModBlocks.machine_net)) player.func_71029_a(fishingNet);
    }

    public static void cityFounded(EntityPlayer player) {
        // Deferred to flushActions rather than saved immediately.
        ACTIONS.add(new Runnable() {
            @Override
            public void run() {
                action(player, "city");
            }
        });
    }

    /**
     * Ignores anything but a server-side EntityPlayerMP. The id is recorded first, so it survives
     * even when no matching online player is found; it then waits for the periodic or logout save.
     */
    private static void action(EntityPlayer player, String id) {
        if (!(player instanceof EntityPlayerMP) || player.field_70170_p.field_72995_K) return;

        Set<String> actions = PENDING_ACTIONS.get(player.func_110124_au());
        if (actions == null) {
            actions = new HashSet<>();
            PENDING_ACTIONS.put(player.func_110124_au(), actions);
        }
        actions.add(id);

        // Looks up the live player with the same UUID, skipping entities flagged field_70128_L,
        // since that may be a different object than the one passed in.
        for (Object raw : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            EntityPlayerMP current = (EntityPlayerMP) raw;
            if (!current.field_70128_L && current.func_110124_au().equals(player.func_110124_au())) {
                update(current);
                return;
            }
        }
    }

    // Queues the action only once the placed block (or the whole multiblock) is actually in the world.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void placed(BlockEvent.PlaceEvent event) {
        if (event.world.field_72995_K || event.world.restoringBlockSnapshots
                || !(event.player instanceof EntityPlayerMP) || event.itemInHand == null) return;

        Block block = Block.func_149634_a(event.itemInHand.func_77973_b());
        String id = block == ModBlocks.statue ? "statue"
                : block == ModBlocks.machine_uni ? "university"
                : block == ModBlocks.tp_tent ? "warpTent"
                : block == ModBlocks.machine_temple ? "temple"
                : block == ModBlocks.officer_chest ? "officerChest" : null;
        if (id == null) return;

        // Multi-block placements are checked through their replaced snapshots, single ones through
        // the event's own snapshot.
        List<BlockSnapshot> snapshots = event instanceof BlockEvent.MultiPlaceEvent
                ? ((BlockEvent.MultiPlaceEvent) event).getReplacedBlockSnapshots()
                : Collections.singletonList(event.blockSnapshot);
        for (BlockSnapshot snapshot : snapshots) {
            // An unloaded chunk at any checked position abandons the whole event, unlike a missing
            // block, which only skips that position.
            if (!event.world.func_72863_F().func_73149_a(snapshot.x >> 4, snapshot.z >> 4)) return;
            if (event.world.func_147439_a(snapshot.x, snapshot.y, snapshot.z) != block) continue;
            // Multiblocks count only once every part of the structure is in place.
            if (block instanceof BlockDummyable && !completedBuilding(event.world, snapshot.x, snapshot.y, snapshot.z, (BlockDummyable) block)) continue;
            ACTIONS.add(new Runnable() {
                @Override
                public void run() {
                    if (!event.isCanceled()) action(event.player, id);
                }
            });
            // At most one action is queued per event.
            return;
        }
    }

    private static boolean completedBuilding(World world, int x, int y, int z, BlockDummyable block) {
        int meta = world.func_72805_g(x, y, z);
        // Accepts only metadata 12 to 15 with a tile entity present. meta - 10 maps these to
        // ForgeDirection ordinals 2 to 5.
        if (meta < 12 || meta > 15 || world.func_147438_o(x, y, z) == null) return false;
        int[] dim = MultiblockHandler.rotate(block.getDimensions(), ForgeDirection.getOrientation(meta - 10));
        // The box spans x - dim[4] to x + dim[5], y - dim[1] to y + dim[0] and z - dim[2] to z +
        // dim[3]. Dims {1,1,1,1,1,1} give 27 positions, and each must be loaded and hold this
        // block.
        for (int a = x - dim[4]; a <= x + dim[5]; a++) {
            for (int b = y - dim[1]; b <= y + dim[0]; b++) {
                for (int c = z - dim[2]; c <= z + dim[3]; c++) {
                    if (!world.func_72863_F().func_73149_a(a >> 4, c >> 4) || world.func_147439_a(a, b, c) != block) return false;
                }
            }
        }
        return true;
    }

    private static long stat(EntityPlayerMP player, StatBase stat) {
        // Negative stat values count as 0, so they cannot reduce a sum.
        return Math.max(0, player.func_147099_x().func_77444_a(stat));
    }

    /**
     * Pairs the client snapshot with whether persisted data changed, which decides if the
     * balance-change hook fires.
     */
    private static final class ProgressUpdate {
        final NBTTagCompound snapshot;
        final boolean changed;

        ProgressUpdate(NBTTagCompound snapshot, boolean changed) {
            this.snapshot = snapshot;
            this.changed = changed;
        }
    }

    private static boolean admitted(EntityPlayerMP player) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        // The check is membership in the server's player list, so a stale or replaced player
        // object fails it.
        return player != null && server != null && server.func_71203_ab() != null
                && server.func_71203_ab().field_72404_b.contains(player);
    }

    private static boolean canSynchronize(EntityPlayerMP player) {
        // Requires the player to be listed, alive by field_70128_L and not logging out. The
        // handler and network manager must point back at each other, and the channel must be open
        // with an FML dispatcher attached.
        if (!admitted(player) || player.field_70128_L || DISCONNECTING.contains(player)) return false;
        NetHandlerPlayServer handler = player.field_71135_a;
        if (handler == null || handler.field_147369_b != player) return false;
        NetworkManager manager = handler.field_147371_a;
        if (manager == null || manager.func_150729_e() != handler) return false;
        Channel channel = manager.channel();
        return channel != null && channel.isOpen() && channel.attr(NetworkDispatcher.FML_DISPATCHER).get() != null;
    }

    /**
     * Returns null when the player is not admitted or when the save throws; synchronize treats
     * null as nothing to send.
     */
    private static ProgressUpdate saveProgress(EntityPlayerMP player) {
        if (!admitted(player)) return null;
        try {
            NBTTagCompound saved = DailyRewardService.achievementState(player);
            NBTTagCompound achievements = saved.func_74775_l("Achievements");
            // A deep copy taken before any mutation, used later to tell whether anything changed.
            NBTTagCompound before = (NBTTagCompound) achievements.func_74737_b();
            NBTTagCompound progress = achievements.func_74775_l("Progress");
            NBTTagCompound complete = achievements.func_74775_l("Completed");
            NBTTagCompound rewarded = achievements.func_74775_l("Rewarded");

            Set<String> actions = PENDING_ACTIONS.get(player.func_110124_au());
            if (actions != null) {
                // Queued action ids are recorded as progress 1; this write happens even when the
                // goal is already complete.
                for (String id : actions) progress.func_74772_a(id, 1L);
            }

            if (miningStats == null) {
                miningStats = new LinkedHashSet<>();
                for (StatBase stat : StatList.field_75934_C) {
                    if (stat != null) miningStats.add(stat);
                }
            }
            long mined = 0;
            long traveled = 0;
            long kills = stat(player, StatList.field_75932_A);
            for (StatBase stat : miningStats) mined += stat(player, stat);
            // Travel progress is the sum of these nine stat counters.
            for (StatBase stat : new StatBase[] {
                    StatList.field_75945_l, StatList.field_75946_m, StatList.field_75957_q,
                    StatList.field_75944_o, StatList.field_75958_p, StatList.field_75956_r,
                    StatList.field_75955_s, StatList.field_75954_t, StatList.field_151185_q }) {
                traveled += stat(player, stat);
            }

            NBTTagCompound snapshot = new NBTTagCompound();
            snapshot.func_74757_a("achievementProgress", true);
            int spins = saved.func_74762_e("AchievementSpins");
            for (Goal goal : GOALS) {
                // Sources not named here, such as "acquired", read the goal's own stat value,
                // which is set once onAcquired hands the achievement to the player.
                long value = goal.source.equals("mining") ? mined
                        : goal.source.equals("kills") ? kills
                        : goal.source.equals("travel") ? traveled
                        : goal.source.equals("action") ? progress.func_74763_f(goal.id)
                        : stat(player, goal);
                // Completion is sticky: this loop sets the flag but never clears it, even if a
                // counter later drops.
                if (value >= goal.target()) complete.func_74757_a(goal.id, true);
                // Rewarded guards the spin, so each spin-granting goal pays out exactly once
                // across saves.
                if (goal.grantsSpin && complete.func_74767_n(goal.id) && !rewarded.func_74767_n(goal.id)) {
                    // Overflow throws ArithmeticException, caught below, before anything is
                    // committed.
                    spins = Math.addExact(spins, 1);
                    rewarded.func_74757_a(goal.id, true);
                }
                NBTTagCompound entry = new NBTTagCompound();
                entry.func_74772_a("target", goal.target());
                // Completed goals report their full target, so a goal completed by an action or
                // earlier stat still shows 100 percent.
                entry.func_74772_a("progress", complete.func_74767_n(goal.id) ? goal.target() : Math.min(value, goal.target()));
                entry.func_74757_a("complete", complete.func_74767_n(goal.id));
                entry.func_74757_a("rewarded", rewarded.func_74767_n(goal.id));
                snapshot.func_74782_a(goal.id, entry);
            }

            achievements.func_74782_a("Progress", progress);
            achievements.func_74782_a("Completed", complete);
            achievements.func_74782_a("Rewarded", rewarded);
            // Only the achievements compound is compared. Spins change only when a Rewarded flag
            // is set, so a spin change is always detected.
            boolean changed = !achievements.equals(before);
            if (changed) {
                saved.func_74782_a("Achievements", achievements);
                saved.func_74768_a("AchievementSpins", spins);
                DailyRewardStore.commit(player, saved);
            }
            // Pending actions and the failure mark are dropped only after the commit has succeeded
            // or nothing needed committing.
            PENDING_ACTIONS.remove(player.func_110124_au());
            FAILED.remove(player.func_110124_au());
            return new ProgressUpdate(snapshot, changed);
        } catch (IOException | IllegalStateException | ArithmeticException e) {
            // Logs only on the first failure in a row; the pending actions stay queued for the
            // next save.
            if (FAILED.add(player.func_110124_au())) {
                XFLog.error("Achievement save failed for " + player.func_110124_au() + "; pending actions retained", e);
            }
            return null;
        }
    }

    /**
     * Grants each goal marked complete in the snapshot that the player's stats do not yet show,
     * fires the balance hook only when persisted data changed, then sends the snapshot. Nothing is
     * sent when the save failed or the connection is not ready.
     */
    private static void synchronize(EntityPlayerMP player, ProgressUpdate update) {
        if (update == null || !canSynchronize(player)) return;
        for (Goal goal : GOALS) {
            if (update.snapshot.func_74775_l(goal.id).func_74767_n("complete") && !player.func_147099_x().func_77443_a(goal)) {
                player.func_71029_a(goal);
            }
        }
        if (update.changed) DailyRewardService.achievementBalanceChanged(player);
        PacketDispatcher.wrapper.sendTo(new DailySnapshotPacket(update.snapshot), player);
    }

    public static void update(EntityPlayerMP player) {
        synchronize(player, saveProgress(player));
    }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Only marks the player here; tick sends the first snapshot once canSynchronize passes.
        if (event.player instanceof EntityPlayerMP) PENDING_SYNC.add(event.player.func_110124_au());
    }

    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;
        // Added before flushing, so any queued action for this player saves without syncing. The
        // finally block removes the player even if a save throws.
        DISCONNECTING.add(player);
        try {
            flushActions();
            if (admitted(player)) {
                PENDING_SYNC.remove(player.func_110124_au());
                // Saves the player's final progress without sending it, since the connection is
                // closing.
                saveProgress(player);
            }
        } finally {
            DISCONNECTING.remove(player);
        }
    }

    @SubscribeEvent
    public void crafted(PlayerEvent.ItemCraftedEvent event) {
        onAcquired(event.player, event.crafting);
    }

    @SubscribeEvent
    public void pickedUp(PlayerEvent.ItemPickupEvent event) {
        onAcquired(event.player, event.pickedUp.func_92059_d());
    }

    @SubscribeEvent
    public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.player instanceof EntityPlayerMP) update((EntityPlayerMP) event.player);
    }

    @SubscribeEvent
    public void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        flushActions();
        // Every 100th tick all ready players are saved and synced; in between, only players
        // pending a login sync are.
        boolean periodic = ++ticks % 100 == 0;
        if (!periodic && PENDING_SYNC.isEmpty()) return;
        for (Object player : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
            EntityPlayerMP online = (EntityPlayerMP) player;
            if ((periodic || PENDING_SYNC.contains(online.func_110124_au())) && canSynchronize(online)) {
                update(online);
                // The pending login sync is cleared once update has run, whether or not its save
                // succeeded.
                PENDING_SYNC.remove(online.func_110124_au());
            }
        }
    }
}
