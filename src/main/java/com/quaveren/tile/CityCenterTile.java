/*
 * Drives a faction city flag block on the server: it finishes founding, follows the owning
 * faction's color and flag, and raises or lowers the flag as players stand near it. Each tick
 * handles a pending founding first and then stops. Otherwise it refreshes the flag's appearance
 * when world.func_82737_E is a multiple of 20, and drops ownership if the faction is gone. While
 * validFoundation fails, it lowers the flag toward 0. Only an unclaimed city on a valid foundation
 * runs the capture race, in which full height claims it and 0 hands it toward a rival. All fields
 * are saved to NBT and sent to clients whole.
 */
package com.quaveren.tile;

import com.quaveren.main.XFAchievements;
import com.quaveren.main.Xenofactions;
import com.quaveren.server.FactionGameplay;
import com.quaveren.server.FactionRuntime;

import java.util.List;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SUpdateTileEntityPacket;
import net.minecraft.tileentity.ITickableTileEntity;
import com.quaveren.tileentity.clowder.TileEntityFlag;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.server.ServerWorld;

public final class CityCenterTile extends TileEntityFlag implements ITickableTileEntity, FlagPresentation { public String cityId = ""; public String factionId = ""; public String cityName = ""; public int cityLevel; @Override public float flagHeight() { return height; } @Override public int flagColor() { return color; } @Override public int flagPattern() { return pattern; } private int color = 0xFFFFFF; private int pattern = 1; public float height = 1; public boolean registered; public boolean founding; public boolean claimed = true;
	/** The player whose placement is founding the city, while it is. */
	public ServerPlayerEntity founder;
	/**
	 * Copy of the last tag read. It is applied to the output before the super call and this
	 * class's own keys, which are written after it.
	 */
	private CompoundNBT retained = new CompoundNBT();

	public CityCenterTile() { super(Xenofactions.CITY_TILE.get()); }

	/**
	 * Asks FactionGameplay whether a city can stand here. Only an IllegalArgumentException counts
	 * as invalid; other exceptions pass through. It casts field_145850_b to ServerWorld, so it
	 * needs server-side callers.
	 */
	public boolean validFoundation() { try { FactionRuntime.view(((ServerWorld) field_145850_b).func_73046_m()).foundation((ServerWorld) field_145850_b, field_174879_c); return true; } catch (IllegalArgumentException invalid) { return false; } }

	@Override
	public void func_73660_a() { if (field_145850_b == null || field_145850_b.field_72995_K) return; ServerWorld world = (ServerWorld) field_145850_b; if (!FactionRuntime.ready(world.func_73046_m())) return;
		// founding is cleared before found runs, so a refusal is not retried on the next tick. On
		// refusal the position is passed to world.func_175655_b, and founder is cleared only after
		// a successful found.
		if (founding) { founding = false; try { FactionGameplay.get(world.func_73046_m()).found(this); if (founder != null) XFAchievements.cityFounded(founder); founder = null; } catch (IllegalArgumentException | IllegalStateException invalid) { Xenofactions.LOGGER.warn("City founding at {} refused: {}", field_174879_c, invalid.getMessage()); world.func_175655_b(field_174879_c, false); } return; }
		FactionGameplay view = FactionRuntime.view(world.func_73046_m());
		// With no owning faction the flag falls back to white and pattern 1.
		if (world.func_82737_E() % 20L == 0L) { CompoundNBT owner = view.find(factionId); color = owner == null ? 0xFFFFFF : owner.func_74762_e("color"); pattern = owner == null ? 1 : owner.func_74762_e("flag"); world.func_184138_a(field_174879_c, func_195044_w(), func_195044_w(), 3); }
		if (!factionId.isEmpty() && view.find(factionId) == null) { factionId = ""; registered = false; claimed = false; func_70296_d(); }
		// While the foundation is invalid the flag sinks by 1/300 per tick, from full height to 0
		// in 300 ticks. The capture logic below is skipped.
		if (!validFoundation()) { if (registered) FactionGameplay.get(world.func_73046_m()).removeCity(this, true); factionId = ""; registered = false; claimed = false; height = Math.max(0, height - 1F / 300F); func_70296_d(); return; }
		if (!claimed) {
			// Searches a 9 by 3 by 9 box from (-4, -1, -4) to (+5, +2, +5) relative to the block.
			// The first listed player who belongs to a faction is the capturer, and later players
			// are ignored.
			List<ServerPlayerEntity> players = world.func_217357_a(ServerPlayerEntity.class, new AxisAlignedBB(field_174879_c.func_177982_a(-4, -1, -4), field_174879_c.func_177982_a(5, 2, 5))); CompoundNBT capturer = null; for (ServerPlayerEntity player : players) { capturer = view.faction(player); if (capturer != null) break; }
			// The rate is 1/600 per tick, so an owning-faction player lifts the flag from 0.5 to 1
			// in 300 ticks. A rival faction only lowers it, and capturingOwner is called on each
			// tick the height sits at 0.
			float before = height; if (capturer == null) height = Math.max(0, height - 1F / 600F); else if (capturer.func_74779_i("uuid").equals(factionId)) height = Math.min(1, height + 1F / 600F); else { height = Math.max(0, height - 1F / 600F); if (height == 0F) FactionGameplay.get(world.func_73046_m()).capturingOwner(this, capturer.func_74779_i("uuid")); }
			// A refused capture resets the height to 0. func_70296_d runs only when the height
			// changed.
			if (height >= 1F && capturer != null) try { FactionGameplay.get(world.func_73046_m()).capture(this); claimed = true; } catch (IllegalArgumentException invalid) { height = 0F; } if (before != height) func_70296_d(); } }

	/**
	 * height defaults to 1 when absent; non-finite values then become 0 and others are clamped to
	 * [0, 1]. cityLevel is clamped to [0, 4].
	 */
	@Override public void func_230337_a_(BlockState state, CompoundNBT tag) { super.func_230337_a_(state, tag); retained = tag.func_74737_b(); cityId = tag.func_74779_i("cityId"); factionId = tag.func_74779_i("clow_uuid"); cityName = tag.func_74779_i("name"); cityLevel = Math.max(0, Math.min(4, tag.func_74762_e("cityLevel"))); height = tag.func_74764_b("height") ? tag.func_74760_g("height") : 1F; claimed = tag.func_74767_n("isClaimed"); registered = tag.func_74767_n("nativeRegistered"); founding = tag.func_74767_n("nativeFounding"); height = Float.isFinite(height) ? Math.max(0, Math.min(1, height)) : 0; color = tag.func_74764_b("nativeColor") ? tag.func_74762_e("nativeColor") : 0xFFFFFF; pattern = tag.func_74764_b("nativePattern") ? tag.func_74762_e("nativePattern") : 1; }
	@Override public CompoundNBT func_189515_b(CompoundNBT tag) { tag.func_197643_a(retained.func_74737_b()); super.func_189515_b(tag); tag.func_74778_a("cityId", cityId); tag.func_74778_a("clow_uuid", factionId); tag.func_74778_a("name", cityName); tag.func_74768_a("cityLevel", cityLevel); tag.func_74776_a("height", height); tag.func_74757_a("isClaimed", claimed); tag.func_74757_a("nativeRegistered", registered); tag.func_74757_a("nativeFounding", founding); tag.func_74768_a("nativeColor", color); tag.func_74768_a("nativePattern", pattern); return tag; }
	@Override public CompoundNBT func_189517_E_() { return func_189515_b(new CompoundNBT()); }
	@Override public SUpdateTileEntityPacket func_189518_D_() { return new SUpdateTileEntityPacket(field_174879_c, 0, func_189517_E_()); }
	/**
	 * The client reads the update packet through the same method as saved data, so it gets the
	 * same clamps and defaults.
	 */
	@Override public void onDataPacket(NetworkManager network, SUpdateTileEntityPacket packet) { func_230337_a_(func_195044_w(), packet.func_148857_g()); }
	@Override public AxisAlignedBB getRenderBoundingBox() { return new AxisAlignedBB(field_174879_c).func_72321_a(2, 5, 1); } }
