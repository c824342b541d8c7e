/*
 * Enforces faction territory rules on server events. Most handlers look up the zone and owning
 * faction of a position through a FactionGameplay view from FactionRuntime, then cancel, change or
 * allow the event. Zone numbers follow the popup text in playerTick: 0 is the safezone, 1 the
 * warzone, 2 the wilderness, and any other value is claimed land named after its owner. Server
 * start and stop reset the shared projectile set and border state, and start or clear
 * FactionRuntime, StoneDrops and ChatModeration. Prestige and build-grace changes go through
 * FactionGameplay.get and are saved with commit. Chat is delivered here, and chatMode sets the
 * per-player chat mode kept in persistent data.
 */
package com.quaveren.server;

import com.quaveren.api.PublicChat;
import com.quaveren.config.FoundationConfig;
import com.quaveren.config.GameplayConfig;
import com.quaveren.config.PlayerPresenceConfig;
import com.quaveren.data.TerritoryRecord;
import com.quaveren.inventory.CityCenterContainer;
import com.quaveren.main.Xenofactions;
import com.quaveren.tile.CityCenterTile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.block.AbstractButtonBlock;
import net.minecraft.block.AbstractPressurePlateBlock;
import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.block.DoorBlock;
import net.minecraft.block.FenceGateBlock;
import net.minecraft.block.LeverBlock;
import net.minecraft.block.TrapDoorBlock;
import net.minecraft.entity.Entity;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.entity.projectile.AbstractArrowEntity;
import net.minecraft.entity.projectile.FireballEntity;
import net.minecraft.entity.projectile.ThrowableEntity;
import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.potion.EffectInstance;
import net.minecraft.potion.Effects;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;
import net.minecraftforge.fml.server.ServerLifecycleHooks;

public final class FactionEvents {

	/**
	 * Fixed id of the safezone knockback modifier. living() uses it to test for the modifier, add
	 * it once and later remove it by the same id.
	 */
	private static final UUID SAFE_KNOCKBACK = UUID.fromString("d2ff445d-0b34-4dc8-ab18-dcba85a03854");
	/**
	 * Projectiles that projectile() did not remove when they joined. tick() re-checks them each
	 * server tick. Entries added before FactionRuntime is ready stay here until a tick finds the
	 * runtime ready.
	 */
	private final Set<Entity> projectiles = new HashSet<>();
	/**
	 * Per-player border state. It is cleared on server start and stop and told to forget a player
	 * on logout or death.
	 */
	private final BorderFeedback borders = new BorderFeedback();

	/**
	 * Clears border state before FactionRuntime.start, so nothing from an earlier server run
	 * carries over. It then loads stone drop data and starts chat moderation for this server.
	 */
	@SubscribeEvent
	public void start(FMLServerStartedEvent event) {
		borders.clear();
		FactionRuntime.start(event.getServer());
		StoneDrops.load();
		ChatModeration.start(event.getServer());
	}

	/**
	 * Mirrors start: it resets borders, stops the runtime and empties the projectile set, stone
	 * drops and chat moderation. A later start in the same process therefore begins empty.
	 */
	@SubscribeEvent
	public void stop(FMLServerStoppedEvent event) {
		borders.clear();
		FactionRuntime.stop();
		projectiles.clear();
		StoneDrops.clear();
		ChatModeration.clear();
	}

	/**
	 * Runs at LOWEST priority and returns on isCanceled, so a break cancelled by breakBlock or any
	 * other handler yields no bonus drops. It is skipped when the player check func_184812_l_ is
	 * true or while FactionRuntime.guarded holds for the server.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void stone(BlockEvent.BreakEvent e) {
		if (!e.isCanceled() && e.getPlayer() != null && !e.getPlayer().func_184812_l_()
				&& e.getState().func_177230_c() == Blocks.field_150348_b && e.getWorld() instanceof ServerWorld) {
			ServerWorld world = (ServerWorld) e.getWorld();
			if (FactionRuntime.guarded(world.func_73046_m()))
				return;
			// Three independent rolls against GameplayConfig values. With coalChance 0.05,
			// nextDouble falls below it about one break in twenty, and a single break can yield
			// all three items.
			if (world.field_73012_v.nextDouble() < GameplayConfig.n("coalChance"))
				StoneDrops.spawn(world, e.getPos(), new ItemStack(Items.field_151044_h));
			if (world.field_73012_v.nextDouble() < GameplayConfig.n("ironChance"))
				StoneDrops.spawn(world, e.getPos(), new ItemStack(Blocks.field_150366_p));
			if (world.field_73012_v.nextDouble() < GameplayConfig.n("goldChance"))
				StoneDrops.spawn(world, e.getPos(), new ItemStack(Blocks.field_150352_o));
			// Runs after the rolls whatever they produced.
			StoneDrops.drops(world, e.getPos());
		}
	}

	/**
	 * Acts only in the END phase and only once FactionRuntime reports the server ready. The
	 * runtime tick runs before the view is taken and before borders and projectiles are checked.
	 */
	@SubscribeEvent
	public void tick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null || !FactionRuntime.ready(server))
			return;
		FactionRuntime.tick(server);
		FactionGameplay g = FactionRuntime.view(server);
		// Border feedback is updated only for players passing func_70089_S.
		for (ServerPlayerEntity player : server.func_184103_al().func_181057_v())
			if (player.func_70089_S())
				borders.tick(g, player);
		// Tracked projectiles are removed once they enter a safezone
		projectiles.removeIf(e -> {
			// Entries failing func_70089_S or no longer in a ServerWorld are only dropped from the
			// set; the entity itself is not touched.
			if (!e.func_70089_S() || !(e.field_70170_p instanceof ServerWorld))
				return true;
			// Removal uses func_70106_y and also drops the entry. Projectiles outside zone 0 stay
			// in the set for the next tick.
			if (g.zone(g.at(e.field_70170_p, e.func_233580_cy_())) == 0) {
				e.func_70106_y();
				return true;
			}
			return false;
		});
	}

	/**
	 * Runs at HIGHEST priority, so a projectile spawning in a safezone is cancelled before
	 * lower-priority handlers see it. Only server-side arrows, throwables and fireballs are
	 * considered.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void projectile(EntityJoinWorldEvent event) {
		Entity e = event.getEntity();
		if (!(e.field_70170_p instanceof ServerWorld) || !((e instanceof AbstractArrowEntity)
				|| (e instanceof ThrowableEntity) || (e instanceof FireballEntity)))
			return;
		// The zone is not checked here before the runtime is ready. The projectile is tracked
		// instead, and tick() removes it once a ready tick finds it in a safezone.
		if (!FactionRuntime.ready(((ServerWorld) e.field_70170_p).func_73046_m())) {
			projectiles.add(e);
			return;
		}
		FactionGameplay g = FactionRuntime.view(((ServerWorld) e.field_70170_p).func_73046_m());
		// A projectile joining in zone 0 is removed and its spawn cancelled. Anywhere else it is
		// tracked, so tick() catches it if it later flies into a safezone.
		if (g.zone(g.at(e.field_70170_p, e.func_233580_cy_())) == 0) {
			e.func_70106_y();
			event.setCanceled(true);
		} else
			projectiles.add(e);
	}

	/**
	 * Cancels any pending runtime action for the leaving player and drops their border state.
	 */
	@SubscribeEvent
	public void logout(PlayerEvent.PlayerLoggedOutEvent e) {
		if (e.getPlayer() instanceof ServerPlayerEntity) {
			FactionRuntime.cancel((ServerPlayerEntity) e.getPlayer());
			borders.forget((ServerPlayerEntity) e.getPlayer());
		}
	}

	/**
	 * A dimension change cancels the pending runtime action but keeps the border state.
	 */
	@SubscribeEvent
	public void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
		if (e.getPlayer() instanceof ServerPlayerEntity)
			FactionRuntime.cancel((ServerPlayerEntity) e.getPlayer());
	}

	/**
	 * A player's death always cancels pending actions and clears border state. Prestige is then
	 * granted only when another player kills a member of an enemy faction.
	 */
	@SubscribeEvent
	public void death(LivingDeathEvent e) {
		if (e.getEntityLiving() instanceof ServerPlayerEntity) {
			ServerPlayerEntity victim = (ServerPlayerEntity) e.getEntityLiving();
			FactionRuntime.cancel(victim);
			borders.forget(victim);
			if (!(e.getSource().func_76346_g() instanceof ServerPlayerEntity))
				return;
			ServerPlayerEntity killer = (ServerPlayerEntity) e.getSource().func_76346_g();
			if (killer == victim)
				return;
			FactionGameplay g = FactionGameplay.get(killer.func_184102_h());
			CompoundNBT a = g.faction(killer), b = g.faction(victim);
			// Factions are compared by identity, so a == b means the same faction record. The
			// relation must carry the enemy flag.
			if (a == null || b == null || a == b || !g.relation(a, b).func_74767_n("enemy"))
				return;
			// Example: with enemyRemovalAt at 0 the relation never lapses, while a removal time
			// already in the past means the kill earns nothing.
			CompoundNBT relation = g.relation(a, b);
			// An enemy relation whose removal time has passed no longer rewards kills
			if (relation.func_74763_f("enemyRemovalAt") > 0
					&& relation.func_74763_f("enemyRemovalAt") <= System.currentTimeMillis())
				return;
			// A configured reward of zero or less turns the reward off. With 2.0, the killer's
			// faction gains 2.0 prestige, saved by commit before the notice goes out.
			float reward = (float) GameplayConfig.n("enemyKillPrestigeReward");
			if (reward <= 0)
				return;
			FactionGameplay.addPrestige(a, reward);
			g.commit();
			g.notify(a, killer.func_146103_bH().getName() + " killed enemy " + victim.func_146103_bH().getName()
					+ ": +" + reward + " prestige.");
		}
	}

	/**
	 * Runs at default priority, so it runs before stone(). A City Center break is always cancelled
	 * for players without bypass; the break instead opens the City Center container for the owning
	 * leader. Other blocks need DESTROY permission.
	 */
	@SubscribeEvent
	public void breakBlock(BlockEvent.BreakEvent e) {
		if (!(e.getPlayer() instanceof ServerPlayerEntity))
			return;
		ServerPlayerEntity p = (ServerPlayerEntity) e.getPlayer();
		FactionGameplay g = FactionRuntime.view(p.func_184102_h());
		if (FactionRuntime.guarded(p.func_184102_h()))
			return;
		if (e.getState().func_177230_c() == Xenofactions.CITY.get() && !FactionGameplay.bypass(p)) {
			e.setCanceled(true);
			TileEntity tile = p.field_70170_p.func_175625_s(e.getPos());
			if (tile instanceof CityCenterTile) {
				CityCenterTile city = (CityCenterTile) tile;
				// A City Center whose faction no longer exists is removed from the world rather
				// than protected.
				if (g.find(city.factionId) == null) {
					p.func_71121_q().func_175655_b(e.getPos(), false);
					return;
				}
				// Rank 3 is Leader (see chat()), and the tile's faction id must match the player's
				// own faction.
				if (g.rank(p) < 3 || !city.factionId.equals(FactionGameplay.id(g.faction(p)))) {
					FactionGameplay.message(p, "Only the owning faction leader may move a City Center.");
					return;
				}
				CityCenterContainer.open(p, city, true);
			}
			return;
		}
		// Without bypass, a block may not be broken if it supports a City Center, even when
		// DESTROY is allowed.
		if (!g.canEdit(p, e.getPos(), "DESTROY", p.field_70170_p)
				|| (!FactionGameplay.bypass(p) && foundationBelow(p.field_70170_p, e.getPos())))
			e.setCanceled(true);
	}

	// True if a City Center sits one block above anywhere in the 5x5 area around pos
	private boolean foundationBelow(World world, BlockPos pos) {
		// Example: breaking (10,64,10) with a City Center at (12,65,9) gives x=2, z=-1 and returns
		// true. A City Center at (13,65,10) is out of range, and only the single layer above is
		// checked.
		for (int x = -2; x <= 2; x++)
			for (int z = -2; z <= 2; z++)
				if (world.func_180495_p(pos.func_177982_a(x, 1, z)).func_177230_c() == Xenofactions.CITY.get())
					return true;
		return false;
	}

	/**
	 * Checks every position of a placement, including each replaced block of a multi-block
	 * placement. The first position that fails cancels the whole event.
	 */
	@SubscribeEvent
	public void place(BlockEvent.EntityPlaceEvent e) {
		if (!(e.getEntity() instanceof ServerPlayerEntity))
			return;
		ServerPlayerEntity p = (ServerPlayerEntity) e.getEntity();
		FactionGameplay g = FactionRuntime.view(p.func_184102_h());
		List<BlockPos> positions = new ArrayList<>();
		if (e instanceof BlockEvent.EntityMultiPlaceEvent) {
			for (BlockSnapshot s : ((BlockEvent.EntityMultiPlaceEvent) e).getReplacedBlockSnapshots())
				positions.add(s.getPos());
		} else
			positions.add(e.getPos());
		for (BlockPos pos : positions) {
			// BUILD permission is required even for bypass players; bypass only skips the chest
			// and City Center rules below.
			if (!g.canEdit(p, pos, "BUILD", p.field_70170_p)) {
				e.setCanceled(true);
				return;
			}
			if (FactionGameplay.bypass(p))
				continue;
			Block block = p.field_70170_p.func_180495_p(pos).func_177230_c();
			// The block state read at pos is compared with the two listed block types. In zone 2
			// these are refused with the chests message.
			if (g.zone(g.at(p.field_70170_p, pos)) == 2
					&& (block == Blocks.field_150486_ae || block == Blocks.field_150447_bR)) {
				e.setCanceled(true);
				FactionGameplay.message(p, "Chests are disabled outside claims.");
				return;
			}
			// Placing a City Center is exempt from the obstruction scan.
			if (block == Xenofactions.CITY.get())
				continue;
			// Scans a 5x5 area from pos down to 12 blocks below it, which is 13 layers including
			// pos. Example: placing at y=70 one block east of a City Center at y=60 hits at a y
			// offset of 10 and is cancelled. A City Center at y=57 is 13 below and is not found.
			for (int x = -2; x <= 2; x++)
				for (int z = -2; z <= 2; z++)
					for (int y = 0; y <= 12; y++)
						if (p.field_70170_p.func_180495_p(pos.func_177982_a(x, -y, z)).func_177230_c()
								== Xenofactions.CITY.get()) {
							e.setCanceled(true);
							FactionGameplay.message(p, "Do not obstruct a City Center.");
							return;
						}
		}
	}

	/**
	 * Classifies the click as CONTAINER for any inventory tile entity, SWITCH for doors,
	 * trapdoors, gates, buttons, levers and pressure plates, and INTERACT otherwise. The
	 * permission check runs only in zone 3, so clicks in other zones are never cancelled here.
	 */
	@SubscribeEvent
	public void interact(PlayerInteractEvent.RightClickBlock e) {
		if (!(e.getPlayer() instanceof ServerPlayerEntity))
			return;
		ServerPlayerEntity p = (ServerPlayerEntity) e.getPlayer();
		FactionGameplay g = FactionRuntime.view(p.func_184102_h());
		Block b = p.field_70170_p.func_180495_p(e.getPos()).func_177230_c();
		TileEntity t = p.field_70170_p.func_175625_s(e.getPos());
		String action = t instanceof IInventory ? "CONTAINER"
				: (b instanceof DoorBlock || b instanceof TrapDoorBlock || b instanceof FenceGateBlock
						|| b instanceof AbstractButtonBlock || b instanceof LeverBlock
						|| b instanceof AbstractPressurePlateBlock)
								? "SWITCH"
								: "INTERACT";
		TerritoryRecord r = g.at(p.field_70170_p, e.getPos());
		if (g.zone(r) == 3 && !g.canEdit(p, e.getPos(), action, p.field_70170_p))
			e.setCanceled(true);
	}

	/**
	 * Only the list of blocks to destroy is emptied; the rest of the explosion goes ahead. The
	 * zone comes from the block holding the origin, with coordinates floored so negative values
	 * round down, for example -0.5 becomes -1, not 0.
	 */
	@SubscribeEvent
	public void explosion(ExplosionEvent.Detonate e) {
		if (!(e.getWorld() instanceof ServerWorld))
			return;
		FactionGameplay g = FactionRuntime.view(((ServerWorld) e.getWorld()).func_73046_m());
		Vector3d origin = e.getExplosion().getPosition();
		BlockPos pos = new BlockPos((int) Math.floor(origin.field_72450_a), (int) Math.floor(origin.field_72448_b), (int) Math.floor(origin.field_72449_c));
		TerritoryRecord r = g.at(e.getWorld(), pos);
		int zone = g.zone(r);
		// Blocks are spared in zones 0 and 1. In zone 3 they are spared when the owner is not
		// raidable or a City Center sits just above the origin, as foundationBelow checks. Zone 2
		// explosions are left unchanged.
		if (zone == 0 || zone == 1 || (zone == 3 && (!g.raidable(g.owner(r)) || foundationBelow(e.getWorld(), pos))))
			e.getAffectedBlocks().clear();
	}

	/**
	 * Any attack on a player standing in zone 0 is cancelled. Elsewhere, an attack by a member of
	 * the same faction ends that faction's build grace. This happens only when player protection
	 * is configured, PlayerLifecycle is enabled and neither player is within a grace timer; the
	 * attack itself still goes ahead.
	 */
	@SubscribeEvent
	public void attack(LivingAttackEvent e) {
		if (!(e.getEntityLiving() instanceof ServerPlayerEntity))
			return;
		ServerPlayerEntity p = (ServerPlayerEntity) e.getEntityLiving();
		FactionGameplay g = FactionRuntime.view(p.func_184102_h());
		if (g.zone(g.at(p.field_70170_p, p.func_233580_cy_())) == 0) {
			e.setCanceled(true);
			return;
		}
		if (!FoundationConfig.PLAYER_PROTECTION.get() || !PlayerLifecycle.enabled()
				|| !(e.getSource().func_76346_g() instanceof ServerPlayerEntity))
			return;
		ServerPlayerEntity attacker = (ServerPlayerEntity) e.getSource().func_76346_g();
		if (PlayerLifecycle.timers(p.func_184102_h()).grace(p.func_110124_au()) > System.currentTimeMillis()
				|| PlayerLifecycle.timers(p.func_184102_h()).grace(attacker.func_110124_au())
						> System.currentTimeMillis())
			return;
		// Same faction is tested by record identity. The change is made on the record from
		// FactionGameplay.get, saved with commit, and then announced to the faction.
		if (g.faction(p) != null && g.faction(p) == g.faction(attacker) && FactionGameplay.grace(g.faction(p))) {
			FactionGameplay update = FactionGameplay.get(p.func_184102_h());
			CompoundNBT f = update.faction(p);
			f.func_74772_a("buildGraceUntil", 0L);
			update.commit();
			update.notify(f, "Build grace ended because a member attacked a faction member.");
		}
	}

	/**
	 * Cancels damage to players standing in zone 0, alongside the same check in attack().
	 */
	@SubscribeEvent
	public void hurt(LivingHurtEvent e) {
		if (e.getEntityLiving() instanceof ServerPlayerEntity) {
			ServerPlayerEntity p = (ServerPlayerEntity) e.getEntityLiving();
			FactionGameplay g = FactionRuntime.view(p.func_184102_h());
			if (g.zone(g.at(p.field_70170_p, p.func_233580_cy_())) == 0)
				e.setCanceled(true);
		}
	}

	/**
	 * Runs on every player update. In zone 0 it reapplies two 40-tick effects and calls
	 * func_70691_i with 5.0, so the effects never lapse while the player stays. Outside zone 0,
	 * the modifier is removed by SAFE_KNOCKBACK.
	 */
	@SubscribeEvent
	public void living(LivingEvent.LivingUpdateEvent e) {
		if (!(e.getEntityLiving() instanceof ServerPlayerEntity))
			return;
		ServerPlayerEntity p = (ServerPlayerEntity) e.getEntityLiving();
		FactionGameplay g = FactionRuntime.view(p.func_184102_h());
		boolean safe = g.zone(g.at(p.field_70170_p, p.func_233580_cy_())) == 0;
		ModifiableAttributeInstance knockback = p.func_110148_a(Attributes.field_233820_c_);
		if (safe) {
			p.func_195064_c(new EffectInstance(Effects.field_76428_l, 40));
			p.func_195064_c(new EffectInstance(Effects.field_76429_m, 40));
			p.func_70691_i(5.0F);
			// Adds one ADDITION modifier of 1 only when the attribute does not already report it,
			// so repeated updates do not stack copies.
			if (knockback != null && !knockback.func_180374_a(new AttributeModifier(SAFE_KNOCKBACK,
					"Xenofactions safezone", 1, AttributeModifier.Operation.ADDITION)))
				knockback.func_233767_b_(new AttributeModifier(SAFE_KNOCKBACK, "Xenofactions safezone", 1,
						AttributeModifier.Operation.ADDITION));
		} else if (knockback != null)
			knockback.func_188479_b(SAFE_KNOCKBACK);
	}

	/**
	 * Per-player END-phase checks: effects on factionless players in claimed land, build-grace
	 * movement limits and the territory popup.
	 */
	@SubscribeEvent
	public void playerTick(TickEvent.PlayerTickEvent e) {
		if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayerEntity))
			return;
		ServerPlayerEntity p = (ServerPlayerEntity) e.player;
		FactionGameplay g = FactionRuntime.view(p.func_184102_h());
		TerritoryRecord r = g.at(p.field_70170_p, p.func_233580_cy_());
		CompoundNBT moving = g.faction(p), territory = g.owner(r);
		// A player without a faction standing in claimed territory gets three 20-tick effects,
		// renewed every tick they remain.
		if (moving == null && territory != null) {
			p.func_195064_c(new EffectInstance(Effects.field_76419_f, 20, 2));
			p.func_195064_c(new EffectInstance(Effects.field_76437_t, 20, 2));
			p.func_195064_c(new EffectInstance(Effects.field_76421_d, 20, 1));
		}
		// The player is blocked when their own faction is in build grace and they are in zone 2 or
		// in another faction's territory. They are also blocked when they stand in the territory
		// of a faction in grace that is not theirs. Example: a factionless player inside a grace
		// faction's land is blocked by the second clause.
		boolean blocked = (FactionGameplay.grace(moving) && (g.zone(r) == 2 || (territory != null && territory != moving)))
				|| (FactionGameplay.grace(territory) && moving != territory);
		CompoundNBT data = p.getPersistentData();
		if (blocked) {
			// Count corrections while the player stays near the same spot; after 25 send them back
			int corrections = data.func_74762_e("buildGraceCorrections") + 1;
			long now = System.currentTimeMillis();
			// The count restarts at 1, and the stuck spot moves to the player, when more than 10
			// seconds have passed since the last blocked tick. The same happens when func_70092_e
			// from the stored X and Z, at the player's own height, exceeds 25. Example: 24 blocked
			// ticks in place followed by a 12-second gap start over at 1.
			if (now - data.func_74763_f("buildGraceLastCorrection") > 10000
					|| p.func_70092_e(data.func_74769_h("buildGraceStuckX"), p.func_226278_cu_(),
							data.func_74769_h("buildGraceStuckZ")) > 25) {
				corrections = 1;
				data.func_74780_a("buildGraceStuckX", p.func_226277_ct_());
				data.func_74780_a("buildGraceStuckZ", p.func_226281_cx_());
			}
			data.func_74772_a("buildGraceLastCorrection", now);
			data.func_74768_a("buildGraceCorrections", corrections);
			// The destination is the faction home when the player's faction is in grace and has a
			// valid home. Otherwise it is the position func_241135_u_ gives for the current world.
			// The counter resets to 0 even when safeTeleport throws for an unsafe target.
			if (corrections >= 25) {
				try {
					if (FactionGameplay.grace(moving) && g.validHome(moving))
						FactionRuntime.safeTeleport(p, g.world(moving.func_74762_e("homeDim")),
								FactionGameplay.home(moving), true);
					else
						FactionRuntime.safeTeleport(p, p.func_71121_q(), p.func_71121_q().func_241135_u_(), true);
				} catch (IllegalArgumentException unsafe) {
					FactionGameplay.message(p, "Build grace return point is unsafe: " + unsafe.getMessage());
				}
				data.func_74768_a("buildGraceCorrections", 0);
			}
		}
		// The key joins zone, faction and city, so the popup is sent only when one of them
		// changes. Walking between two cities of the same faction therefore shows it again.
		String key = r == null ? "wilderness" : g.zone(r) + ":" + r.faction + ":" + r.cityId;
		if (!data.func_74779_i("nativeTerritoryPopup").equals(key)) {
			data.func_74778_a("nativeTerritoryPopup", key);
			// Zone 3 text joins the owning faction's name and the record's name with a dash.
			p.func_146105_b(new StringTextComponent(g.zone(r) == 0 ? "Safezone"
					: g.zone(r) == 1 ? "Warzone" : g.zone(r) == 2 ? "Wilderness" : territory.func_74779_i("name") + " — " + r.name), true);
		}
	}

	/**
	 * Runs at HIGHEST priority and cancels every unblocked message, so this handler sends each
	 * chat line itself. Faction modes go to the faction, and to allies in mode 2, and are logged.
	 * Public lines go to each player who has neither muted public chat nor ignored the sender.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void chat(ServerChatEvent e) {
		if (e.isCanceled())
			return;
		String blocked = ChatModeration.blocked(e.getPlayer().func_110124_au());
		if (blocked != null) {
			e.setCanceled(true);
			FactionGameplay.message(e.getPlayer(), blocked);
			return;
		}
		ServerPlayerEntity p = e.getPlayer();
		FactionGameplay g = FactionRuntime.view(p.func_184102_h());
		CompoundNBT faction = g.faction(p);
		// clowderChat holds 0 for public, 1 for faction and 2 for alliance, as set by chatMode.
		int mode = p.getPersistentData().func_74762_e("clowderChat"), rank = g.rank(p);
		e.setCanceled(true);
		String role = rank == 3 ? "Leader" : rank == 2 ? "Officer" : "Citizen";
		if (faction != null && mode > 0) {
			// Mode 1 uses dark green and mode 2 blue. Allies get a separate <Ally> line, and the
			// identity check skips the sender's own faction.
			String own = (mode == 1 ? TextFormatting.DARK_GREEN : TextFormatting.BLUE) + "<" + role + "> ["
					+ p.func_145748_c_().getString() + "] " + e.getMessage();
			g.notify(faction, own);
			if (mode == 2)
				for (CompoundNBT other : g.factions)
					if (other != faction && g.relation(faction, other).func_74767_n("ally"))
						g.notify(other, TextFormatting.BLUE + "<Ally> [" + p.func_145748_c_().getString() + "] "
								+ e.getMessage());
			Xenofactions.LOGGER.info("Faction chat {}: {}", p.func_146103_bH().getName(), e.getMessage());
			return;
		}
		// A player whose faction is gone has their mode reset to public, and their line is sent
		// publicly.
		if (faction == null) {
			p.getPersistentData().func_74768_a("clowderChat", 0);
		}
		// Operators' names get a red [Admin] before them when the presence setting enableAdminPrefix is on.
		String line = (PlayerPresenceConfig.enableAdminPrefix && p.func_184102_h().func_184103_al().func_152596_g(p.func_146103_bH())
				? TextFormatting.RED + "[Admin] " : "") + TextFormatting.WHITE + p.func_146103_bH().getName() + ": " + e.getMessage();
		// For faction members, each recipient first gets a separate badge line with the decorated
		// faction name and role, coloured gold, blue or dark green by rank.
		for (ServerPlayerEntity recipient : p.func_184102_h().func_184103_al().func_181057_v())
			if (!recipient.getPersistentData().func_74767_n("clowderMute")
					&& !ChatModeration.ignoring(recipient.func_110124_au(), p.func_110124_au())) {
				if (faction != null)
					recipient.func_241151_a_(new StringTextComponent(
							(rank == 3 ? TextFormatting.GOLD : rank == 2 ? TextFormatting.BLUE : TextFormatting.DARK_GREEN)
									+ "[ " + FactionGameplay.decorated(faction) + " " + role + " ]"),
							ChatType.CHAT, p.func_110124_au());
				recipient.func_241151_a_(new StringTextComponent(line), ChatType.CHAT, p.func_110124_au());
			}
		// PublicChat receives only the main line, without the badge line.
		PublicChat.publish((EntityPlayerMP) p, line);
	}

	/**
	 * Returns a confirmation text or throws IllegalArgumentException with a message for the
	 * player. A player without a faction gets the mode reset to public and an exception, even for
	 * mute or unmute.
	 */
	public static String chatMode(ServerPlayerEntity p, String action) {
		FactionGameplay g = FactionRuntime.view(p.func_184102_h());
		if (g.faction(p) == null) {
			p.getPersistentData().func_74768_a("clowderChat", 0);
			throw new IllegalArgumentException("You are not in a faction; chat reset to public.");
		}
		// Muting only sets clowderMute and leaves the chat mode unchanged; chat() then skips this
		// player as a public recipient.
		if (action.equals("mute") || action.equals("m") || action.equals("unmute") || action.equals("u")) {
			boolean mute = action.equals("mute") || action.equals("m");
			p.getPersistentData().func_74757_a("clowderMute", mute);
			return "Public chat " + (mute ? "muted." : "unmuted.");
		}
		// An empty action cycles public -> faction -> alliance
		int mode = action.isEmpty() ? (p.getPersistentData().func_74762_e("clowderChat") + 1) % 3
				: action.equals("public") || action.equals("p") ? 0
						: action.equals("faction") || action.equals("f") ? 1
								: (action.equals("alliance") || action.equals("a")) ? 2 : -1;
		if (mode < 0)
			throw new IllegalArgumentException("Use public, faction, alliance, mute or unmute.");
		p.getPersistentData().func_74768_a("clowderChat", mode);
		// mode is between 0 and 2 here and picks one of the three names.
		return "Chat mode: " + ("public,faction,alliance".split(","))[mode] + ".";
	}
}
