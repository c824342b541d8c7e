/*
 * Holds the unsaved faction state for one running server: pending merge offers, two-step
 * confirmations, faction home cooldowns, delayed warps, queued post-commit actions and the admin
 * war switches. start clears everything through stop and records the owning server. Most public
 * methods first call check, which throws unless they are given that same server on its owning
 * thread. tick runs periodic maintenance and economy work, then completes due warps after
 * revalidating them against the view of saved data, and finally drains the action queue filled by
 * deferTileOwner and afterCommit. None of this state survives stop.
 */
package com.quaveren.server;

import com.quaveren.command.CommandClowderAdmin;
import com.quaveren.config.GameplayConfig;
import com.quaveren.data.FactionSavedData;
import com.quaveren.data.TerritoryRecord;
import com.quaveren.tile.CityCenterTile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.Direction;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

/** Volatile runtime state bound to one running server. */
public final class FactionRuntime {
    /**
     * Server this state belongs to; it is null between stop and the next start, so check rejects
     * every server in that gap.
     */
    private static MinecraftServer owner;
    /**
     * Key is player UUID, ':' and the action; value is the millisecond deadline for repeating that
     * action in confirm.
     */
    private static final Map<String,Long> confirmations = new HashMap<>();
    /**
     * Faction id mapped to the wall-clock millisecond at which its home cooldown ends.
     */
    private static final Map<String,Long> homeCooldowns = new HashMap<>();
    /**
     * Holds at most one pending warp per player, because a new schedule for the same UUID replaces
     * the old entry.
     */
    private static final Map<UUID, Travel> travel = new HashMap<>();
    /**
     * Queue drained once per tick by applyTileOwners; it holds both tile-owner updates and
     * arbitrary actions from afterCommit.
     */
    private static final List<Runnable> tileOwners = new ArrayList<>();
    /**
     * Offers are keyed "target:source": offerMerge(server,"a","b") stores "b:a", which
     * hasMerge(server,"a","b") then finds.
     */
    private static final Map<String,String> merges = new HashMap<>();
    private static boolean enabled;
    private static boolean ignoreOnline;
    private static boolean ignoreCooldowns;
    private static boolean ignoreState;
    private static boolean legacy;
    private static boolean guarded;
    /**
     * maintenanceTicks counts up toward territoryDelay, while economyTicks counts down to zero.
     */
    private static int economyTicks, maintenanceTicks;
    private static FactionGameplay cached;
    /**
     * -1 never matches a real revision, so the first view call after start or stop always
     * rebuilds.
     */
    private static long cachedRevision=-1;

    public static void start(MinecraftServer server) {
        // Stopping first discards anything left from an earlier server before the new owner is
        // recorded.
        stop();
        owner=server;
        FactionGameplay.get(server).maintenance(true);
    }

    public static void stop() {
        owner=null;
        confirmations.clear();
        homeCooldowns.clear();
        travel.clear();
        tileOwners.clear();
        merges.clear();
        cached=null;
        cachedRevision=-1;
        guarded=false;
        enabled=ignoreOnline=ignoreCooldowns=ignoreState=legacy=false;
        // Keeps the command class's static flag equal to enabled, which was just reset to false.
        CommandClowderAdmin.WARENABLED = false;
        maintenanceTicks=economyTicks=0;
    }

    /**
     * Non-throwing form of the owner test; unlike check, it does not test the thread.
     */
    public static boolean ready(MinecraftServer server) { return server!=null && server==owner; }

    public static void offerMerge(MinecraftServer server, String source, String target) {
        check(server);
        merges.put(target+":"+source, source);
    }

    public static boolean hasMerge(MinecraftServer server, String source, String target) {
        check(server);
        return merges.containsKey(target+":"+source);
    }

    public static void forgetFaction(MinecraftServer server, String faction) {
        check(server);
        // Drops offers in which the faction is the target (key prefix) or the source (key suffix).
        merges.keySet().removeIf(k -> k.startsWith(faction+":") || k.endsWith(":"+faction));
        homeCooldowns.remove(faction);
        // Splits each key on ':' and drops it if any part equals the faction, so actions that
        // embed the faction id as a colon-separated part are cleared.
        confirmations.keySet().removeIf(k -> Arrays.asList(k.split(":")).contains(faction));
        // Cancels warps by members of the faction and warps heading to it.
        travel.entrySet().removeIf(e -> e.getValue().faction.equals(faction) || e.getValue().target.equals(faction));
    }

    private static void check(MinecraftServer server) {
        if(owner!=server) throw new IllegalStateException("Faction gameplay is unavailable for this server.");
        // The failure message ties this second test to the owning thread; together the two tests
        // guard every static map, which none of this code synchronizes.
        if(!server.func_213162_bc()) throw new IllegalStateException("Faction gameplay requires the owning thread.");
    }

    /** Returns a gameplay view, rebuilt whenever the saved data revision changes. */
    public static FactionGameplay view(MinecraftServer server) {
        check(server);
        long revision=FactionSavedData.get(server).revision();
        // Reuses one FactionGameplay until FactionSavedData reports a different revision, so
        // callers within one revision share one object.
        if(cached==null || cachedRevision!=revision) {
            cached=FactionGameplay.get(server);
            cachedRevision=revision;
        }
        return cached;
    }

    public static boolean confirm(MinecraftServer server, ServerPlayerEntity p, String action) {
        check(server);
        long now=System.currentTimeMillis();
        // Purging expired entries first keeps the map bounded and means any entry still present
        // has a deadline of now or later.
        confirmations.entrySet().removeIf(entry -> entry.getValue().longValue()<now);
        String key=p.func_110124_au()+":"+action;
        Long until=confirmations.remove(key);
        if(until!=null && until>=now) return true;
        // First call stores a 10 s window and returns false. Example: a call at t=0 stores 10000;
        // a repeat at 9000 finds it and returns true. A repeat at 12000 finds the entry already
        // purged, so it opens a new window and returns false.
        confirmations.put(key, now+10_000L);
        return false;
    }

    public static long homeCooldown(MinecraftServer server, String faction) {
        check(server);
        // A missing faction gives 0, which any current time exceeds, so it has no cooldown.
        return homeCooldowns.getOrDefault(faction,0L);
    }

    public static void setHomeCooldown(MinecraftServer server, String faction) {
        check(server);
        // Cooldown is 10 × 60 000 = 600 000 ms (ten minutes) from now.
        homeCooldowns.put(faction, System.currentTimeMillis()+10*60_000L);
    }

    /**
     * Needs no server argument or check; it drops the player's pending warp and every confirmation
     * whose key starts with their UUID.
     */
    public static void cancel(ServerPlayerEntity player) {
        travel.remove(player.func_110124_au());
        confirmations.keySet().removeIf(k -> k.startsWith(player.func_110124_au()+":"));
    }
    public static void scheduleHome(MinecraftServer server, ServerPlayerEntity player, String faction,
                                    String target,int dim,BlockPos pos,boolean ally) {
        check(server);
        // An empty warp name marks a home or ally-rally trip; tick uses ally to pick between them.
        travel.put(player.func_110124_au(), new Travel(player,faction,target,dim,pos,ally,""));
    }

    public static void scheduleWarp(MinecraftServer server, ServerPlayerEntity player, String faction,
                                    String name,int dim,BlockPos pos) {
        check(server);
        // A named warp always targets the player's own faction with ally false; tick sends it down
        // the named-warp branch because the name is non-empty.
        travel.put(player.func_110124_au(), new Travel(player,faction,faction,dim,pos,false,name));
    }

    /**
     * Snapshot taken at scheduling: the player's x and z and origin dimension for the movement
     * test, plus a deadline 10 s ahead.
     */
    private static final class Travel {
        final String faction,target,warp; final int dim; final BlockPos pos; final boolean ally;
        final double x,z; final long until; final RegistryKey<World> originDimension;
        Travel(ServerPlayerEntity player,String faction,String target,int dim,BlockPos pos,boolean ally,String warp) {
            this.faction=faction; this.target=target; this.dim=dim; this.pos=pos; this.ally=ally;
            this.warp=warp; x=player.func_226277_ct_(); z=player.func_226281_cx_();
            until=System.currentTimeMillis()+10_000L;
            originDimension=player.field_70170_p.func_234923_W_();
        }
    }

    public static void tick(MinecraftServer server) {
        check(server);
        long now=System.currentTimeMillis();
        // With territoryDelay 3, maintenance runs on ticks 3, 6, 9 and so on; a delay of 1 or less
        // runs it every tick.
        if(++maintenanceTicks>=GameplayConfig.i("territoryDelay")) { maintenanceTicks=0; FactionGameplay.get(server).maintenance(false); }
        // The counter starts at 0, so the economy runs on the first tick and then every
        // prestigeDelay+1 ticks. With a delay of 3 it runs on ticks 1, 5 and 9.
        if(economyTicks-- <= 0) { economyTicks=GameplayConfig.i("prestigeDelay"); FactionGameplay.get(server).economyTick(); }
        // An explicit iterator lets entries be removed while the map is walked.
        for(Iterator<Map.Entry<UUID,Travel>> iter=travel.entrySet().iterator(); iter.hasNext();) {
            Map.Entry<UUID,Travel> entry=iter.next();
            ServerPlayerEntity p=server.func_184103_al().func_177451_a(entry.getKey());
            Travel t=entry.getValue();
            if(p==null || !p.func_70089_S()) { iter.remove(); continue; }
            // x and z must match exactly and the dimension must be the same; y is not compared, so
            // only horizontal movement or a dimension change aborts.
            if(p.func_226277_ct_()!=t.x || p.func_226281_cx_()!=t.z
                    || p.field_70170_p.func_234923_W_()!=t.originDimension) {
                iter.remove();
                FactionGameplay.message(p,"Warp aborted because you moved.");
                continue;
            }
            // Not yet due: the entry stays and is looked at again next tick.
            if(now<t.until) continue;
            // Removed before validation, so every outcome below ends this warp.
            iter.remove();
            FactionGameplay g=view(server);
            // f is the traveller's current faction and owner is the destination faction; the local
            // owner shadows the server field.
            CompoundNBT f=g.faction(p); CompoundNBT owner=g.find(t.target);
            try {
                // Ally trips abort at bankruptcy level 1 or more; home and named warps only abort
                // at 2 or more.
                if(f==null || !FactionGameplay.id(f).equals(t.faction) || owner==null
                        || FactionGameplay.bankruptcy(f)>=(t.ally?1:2)) {
                    FactionGameplay.message(p,"Warp aborted: Faction state changed."); continue;
                }
                // Branches are checked in order: named warp, then ally rally point, then home.
                // Each one rechecks that the stored destination still matches saved data.
                if(!t.warp.isEmpty()) {
                    if(!g.validWarp(f,t.warp,t.dim,t.pos)) { FactionGameplay.message(p,"Warp aborted: The Warp Tent or destination changed."); continue; }
                } else if(t.ally) {
                    // The relation must still carry the ally flag, the host must not be bankrupt,
                    // and the stored rally dimension and coordinates must equal the scheduled
                    // ones.
                    if(!g.relation(owner,f).func_74767_n("ally") || FactionGameplay.bankruptcy(owner)>=1
                            || owner.func_74762_e("allyWarpDim")!=t.dim || !t.pos.equals(new BlockPos(owner.func_74762_e("allyWarpX"),owner.func_74762_e("allyWarpY"),owner.func_74762_e("allyWarpZ")))) {
                        FactionGameplay.message(p,"Warp aborted: The alliance or rally point changed."); continue;
                    }
                } else if(!g.validHome(f) || f.func_74762_e("homeDim")!=t.dim || !t.pos.equals(FactionGameplay.home(f))) {
                    FactionGameplay.message(p,"Warp aborted: The capital or home changed."); continue;
                }
                ServerWorld world=g.world(t.dim); TerritoryRecord tile=g.at(world,t.pos);
                // Only home trips require the destination tile to still be owned by the
                // traveller's faction; the test compares object identity.
                if(!t.ally && t.warp.isEmpty() && g.owner(tile)!=f) { FactionGameplay.message(p,"Warp aborted: The destination is outside your territory."); continue; }
                // Throws IllegalArgumentException when the spot is unsafe; the catch below reports
                // the reason and the player is not moved.
                safeTeleport(p,world,t.pos,false);
                if(!t.ally && t.warp.isEmpty()) {
                    // Home arrivals get an effect at amplifier 9 for 60 ticks when wars are
                    // enabled, or 600 ticks otherwise; without wars they also get a second effect
                    // for 600 ticks at amplifier 4.
                    p.func_195064_c(new EffectInstance(Effects.field_76429_m,enabled?60:600,9));
                    if(!enabled) p.func_195064_c(new EffectInstance(Effects.field_76428_l,600,4));
                }
                g.notify(f,p.func_146103_bH().getName()+(t.ally?" warped to an ally rally point.":(!t.warp.isEmpty()?" warped to "+t.warp+".":" warped home.")));
                if(t.ally) g.notify(owner,p.func_146103_bH().getName()+" arrived from allied faction "+f.func_74779_i("name")+".");
            } catch(IllegalArgumentException e) { FactionGameplay.message(p,"Warp aborted: "+e.getMessage()); }
        }
        // Deferred actions run after warps on every tick, including ticks when no warp is pending.
        applyTileOwners(server);
    }

    /** Moves only to a verified non-colliding destination with safe footing. */
    public static void safeTeleport(ServerPlayerEntity p,ServerWorld world,BlockPos pos,boolean above) {
        // Targets the centre of the block; above adds one to y. For example, pos (10,64,-3) with
        // above=false gives (10.5,64,-2.5).
        double x=pos.func_177958_n()+0.5,y=pos.func_177956_o()+(above?1:0),z=pos.func_177952_p()+0.5;
        world.func_175726_f(pos);
        // Moves the player's current bounding box by the offset to the destination, so the
        // collision tests use the real body size.
        AxisAlignedBB box=p.func_174813_aQ().func_72317_d(x-p.func_226277_ct_(),y-p.func_226278_cu_(),z-p.func_226281_cx_());
        // Sits 0.001 below y, so for a whole-number y this is the block directly beneath the feet.
        BlockPos foot=new BlockPos(x,y-0.001,z);
        boolean supported=world.func_180495_p(foot).func_224755_d(world,foot,Direction.UP)
                || world.func_180495_p(foot.func_177977_b()).func_224755_d(world,foot.func_177977_b(),Direction.UP)
                && world.func_226665_a__(p,box.func_72317_d(0,-1,0)) && world.func_204610_c(foot).func_206888_e();
        // Any failed test rejects the move with the same message, before the player is touched, so
        // a caller can catch it and leave the player in place.
        if(!world.func_175723_af().func_177746_a(pos) || y<1 || y+p.func_213302_cg()>=world.func_217301_I()
                || !world.func_226665_a__(p,box) || !world.func_204610_c(new BlockPos(x,y,z)).func_206888_e()
                || !supported) {
            throw new IllegalArgumentException("The destination is obstructed or lacks safe footing.");
        }
        p.func_184210_p();
        // Reached only when every test passes; the player keeps the current values of its two
        // rotation fields, and motion is then set to the zero vector.
        p.func_200619_a(world,x,y,z,p.field_70177_z,p.field_70125_A);
        p.func_213317_d(Vector3d.field_186680_a);
        p.field_70143_R=0;
    }

    public static void deferTileOwner(MinecraftServer server, int dim, BlockPos pos, String city, String faction) {
        check(server);
        // Re-checks when the action runs, not when it is queued. The city-centre tile entity gets
        // the faction id and is marked changed only if the saved record at pos still names this
        // city and faction and the block entity is a CityCenterTile with the same city id.
        tileOwners.add(() -> {
            FactionGameplay g=view(server); ServerWorld world=g.world(dim); TerritoryRecord tile=g.at(world,pos);
            if(tile!=null && tile.cityId.equals(city) && tile.faction.equals(faction)) {
                TileEntity tileEntity=world.func_175625_s(pos);
                if(tileEntity instanceof CityCenterTile && ((CityCenterTile)tileEntity).cityId.equals(city)) { ((CityCenterTile)tileEntity).factionId=faction; tileEntity.func_70296_d(); }
            }
        });
    }

    public static void afterCommit(MinecraftServer server, Runnable action) {
        check(server);
        // Shares the queue with deferTileOwner, so actions run in the order added, on the next
        // drain.
        tileOwners.add(action);
    }

    public static void applyTileOwners(MinecraftServer server) {
        check(server);
        // Copying then clearing means an action that queues another leaves it for the next tick,
        // rather than changing the list mid-loop.
        List<Runnable> copy=new ArrayList<>(tileOwners);
        tileOwners.clear();
        for(Runnable r:copy) r.run();
    }

    public static boolean warsEnabled(MinecraftServer server) { check(server); return enabled; }
    /**
     * Legacy mode forces the online and state checks off even when their own flags are false;
     * cooldowns depend only on ignoreCooldowns.
     */
    public static boolean onlineIgnored(MinecraftServer server) { check(server); return ignoreOnline||legacy; }
    public static boolean cooldownsIgnored(MinecraftServer server) { check(server); return ignoreCooldowns; }
    public static boolean stateIgnored(MinecraftServer server) { check(server); return ignoreState||legacy; }
    public static boolean legacyWar(MinecraftServer server) { check(server); return legacy; }
    public static void guard(MinecraftServer server,boolean value) { check(server); guarded=value; }
    /**
     * Returns false for any other server and does not test the thread.
     */
    public static boolean guarded(MinecraftServer server) { return server==owner && guarded; }

    public static String admin(MinecraftServer server, String action) {
        check(server);
        switch(action) {
            // warenable and wardisable set the flag; the ignore options toggle on each call.
            case "warenable": enabled=true; break;
            case "wardisable": enabled=false; break;
            case "ignorewaronlinecheck": ignoreOnline=!ignoreOnline; break;
            // Both spellings flip the same flag.
            case "skipwarcooldowns": case "ignorewarcooldowncheck": ignoreCooldowns=!ignoreCooldowns; break;
            case "ignorewarstatecheck": ignoreState=!ignoreState; break;
            case "enablelegacywar":
                legacy=!legacy;
                // Turning legacy on also sets all three ignore flags; turning it off leaves them
                // as they are.
                if(legacy) ignoreState=ignoreCooldowns=ignoreOnline=true;
                break;
            // Accepted but changes nothing; it still returns the status line.
            case "skipwarcooldown": break;
            default: throw new IllegalArgumentException("Unknown administrator action.");
        }
        // Runs for every accepted action, so the command class's flag follows enabled.
        CommandClowderAdmin.WARENABLED = enabled;
        return "War declarations "+(enabled?"enabled":"disabled")+"; ignore online="+ignoreOnline
                +", cooldown="+ignoreCooldowns+", state="+ignoreState+", legacy="+legacy+".";
    }

    private FactionRuntime() {}
}
