/*
 * Drives a conquest flag that an existing faction plants and must guard until it is fully raised.
 * Each server tick passes the block's position to world.func_175655_b once the owner faction no
 * longer exists. It refreshes color and pattern when world.func_82737_E is a multiple of 20 and
 * handles a pending founding before anything else. After that the flag rises while any
 * owner-faction member is nearby and falls otherwise. Full height calls conquer, and from then on
 * the tick stops before the presence check. State is saved to NBT and sent to clients whole.
 */
package com.quaveren.tile;

import com.quaveren.main.Xenofactions;
import com.quaveren.server.FactionGameplay;
import com.quaveren.server.FactionRuntime;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.play.server.SUpdateTileEntityPacket;
import net.minecraft.tileentity.ITickableTileEntity;
import com.quaveren.tileentity.clowder.TileEntityConquerer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.server.ServerWorld;

public final class ConquestTile extends TileEntityConquerer implements ITickableTileEntity, FlagPresentation { public String ownerId = ""; public String claimId = ""; public boolean founding; public boolean registered; @Override public float flagHeight() { return height; } @Override public int flagColor() { return color; } @Override public int flagPattern() { return pattern; } private int color = 0xFFFFFF; private int pattern = 1; private CompoundNBT retained = new CompoundNBT();

	public ConquestTile() { super(Xenofactions.CONQUEST_TILE.get()); }

	@Override
	public void func_73660_a() { if (!(field_145850_b instanceof ServerWorld)) return; ServerWorld world = (ServerWorld) field_145850_b; if (!FactionRuntime.ready(world.func_73046_m())) return; FactionGameplay view = FactionRuntime.view(world.func_73046_m()); if (view.find(ownerId) == null) { world.func_175655_b(field_174879_c, false); return; }
		// owner cannot be null here, because the check above already returned when find gave null.
		if (world.func_82737_E() % 20L == 0L) { CompoundNBT owner = view.find(ownerId); color = owner.func_74762_e("color"); pattern = owner.func_74762_e("flag"); world.func_184138_a(field_174879_c, func_195044_w(), func_195044_w(), 3); }
		// founding is cleared before foundConquest runs, so a refusal is not retried; instead the
		// position goes to world.func_175655_b.
		if (founding) { founding = false; try { FactionGameplay.get(world.func_73046_m()).foundConquest(this); } catch (IllegalArgumentException invalid) { world.func_175655_b(field_174879_c, false); } return; }
		if (height >= 1F) return;
		// The search box reaches 32 blocks either way from the block center horizontally, and from
		// 2 below to 4 above. One member of the owning faction is enough.
		boolean present = false; for (ServerPlayerEntity player : world.func_217357_a(ServerPlayerEntity.class, new AxisAlignedBB(field_174879_c.func_177958_n() + 0.5 - 32, field_174879_c.func_177956_o() - 2, field_174879_c.func_177952_p() + 0.5 - 32, field_174879_c.func_177958_n() + 0.5 + 32, field_174879_c.func_177956_o() + 4, field_174879_c.func_177952_p() + 0.5 + 32))) { CompoundNBT faction = view.faction(player); if (faction != null && faction.func_74779_i("uuid").equals(ownerId)) { present = true; break; } }
		// The height moves by 1/800 per tick, so an unbroken guard takes 800 ticks from 0 to full.
		// func_70296_d runs on every tick that reaches this line, even while the height is pinned
		// at 0.
		height = Math.max(0, Math.min(1, height + (present ? 1 : -1) / 800F)); func_70296_d(); if (height >= 1F) try { FactionGameplay.get(world.func_73046_m()).conquer(this); } catch (IllegalArgumentException invalid) { world.func_175655_b(field_174879_c, false); } }

	/**
	 * height is clamped to [0, 1] and non-finite values become 0. color defaults to white when its
	 * key is absent.
	 */
	@Override public void func_230337_a_(BlockState state, CompoundNBT tag) { super.func_230337_a_(state, tag); retained = tag.func_74737_b(); ownerId = tag.func_74779_i("clow_uuid"); claimId = tag.func_74779_i("nativeClaimId"); height = tag.func_74760_g("height"); height = Float.isFinite(height) ? Math.max(0, Math.min(1, height)) : 0; founding = tag.func_74767_n("nativeFounding"); registered = tag.func_74767_n("nativeRegistered"); color = tag.func_74764_b("nativeColor") ? tag.func_74762_e("nativeColor") : 0xFFFFFF; pattern = tag.func_74762_e("nativePattern"); }
	@Override public CompoundNBT func_189515_b(CompoundNBT tag) { tag.func_197643_a(retained.func_74737_b()); super.func_189515_b(tag); tag.func_74778_a("clow_uuid", ownerId); tag.func_74778_a("nativeClaimId", claimId); tag.func_74776_a("height", height); tag.func_74757_a("nativeFounding", founding); tag.func_74757_a("nativeRegistered", registered); tag.func_74768_a("nativeColor", color); tag.func_74768_a("nativePattern", pattern); return tag; }
	@Override public CompoundNBT func_189517_E_() { return func_189515_b(new CompoundNBT()); }
	@Override public SUpdateTileEntityPacket func_189518_D_() { return new SUpdateTileEntityPacket(field_174879_c, 0, func_189517_E_()); }
	/**
	 * Client updates go through the same reader as saved data, so the same clamping applies.
	 */
	@Override public void onDataPacket(NetworkManager network, SUpdateTileEntityPacket packet) { func_230337_a_(func_195044_w(), packet.func_148857_g()); }
	@Override public AxisAlignedBB getRenderBoundingBox() { return new AxisAlignedBB(field_174879_c).func_72321_a(2, 5, 1); } }
