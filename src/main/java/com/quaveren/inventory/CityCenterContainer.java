/*
 * Shows a city center's state and, in move mode, starts a relocation. open builds one tag from the
 * tile and its owning faction, uses it for the server container and writes it to the packet
 * buffer. func_75145_c rereads the position and cityId from that tag, and func_75140_a acts on the
 * move flag.
 */
package com.quaveren.inventory;

import com.quaveren.data.CityLevel;
import com.quaveren.main.Xenofactions;
import com.quaveren.server.FactionGameplay;
import com.quaveren.tile.CityCenterTile;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.SimpleNamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.fml.network.NetworkHooks;

public final class CityCenterContainer extends Container {
	public final CompoundNBT snapshot; private final World world;

	public CityCenterContainer(int window, CompoundNBT snapshot, World world) {
		super(Xenofactions.CITY_MENU.get(), window);
		this.snapshot = snapshot.func_74737_b(); this.world = world;
	}

	public static void open(ServerPlayerEntity player, CityCenterTile tile, boolean move) {
		CompoundNBT tag = new CompoundNBT();
		tag.func_74772_a("position", tile.func_174877_v().func_218275_a());
		tag.func_74778_a("cityId", tile.cityId); tag.func_74778_a("city", tile.cityName);
		tag.func_74778_a("level", CityLevel.at(tile.cityLevel).display);
		tag.func_74757_a("move", move);
		// A missing faction shows as "Unclaimed", with zero prestige, generation and upkeep.
		CompoundNBT faction = FactionGameplay.get(player.func_184102_h()).find(tile.factionId);
		tag.func_74778_a("owner", faction == null ? "Unclaimed" : faction.func_74779_i("name"));
		tag.func_74776_a("prestige", faction == null ? 0F : faction.func_74760_g("prestige"));
		tag.func_74776_a("generation", faction == null ? 0F : faction.func_74760_g("prestigeGen"));
		tag.func_74776_a("upkeep", faction == null ? 0F : faction.func_74760_g("prestigeReq"));
		NetworkHooks.openGui(player, new SimpleNamedContainerProvider(
			(id, inventory, p) -> new CityCenterContainer(id, tag, player.field_70170_p),
			new StringTextComponent(move ? "Relocate City Center" : "City Center")), buffer -> buffer.func_150786_a(tag));
	}

	@Override public boolean func_75145_c(PlayerEntity player) {
		// Requires a live player in the same world whose func_70092_e to the block's center (+0.5
		// per axis) is at most 64.
		BlockPos pos = BlockPos.func_218283_e(snapshot.func_74763_f("position"));
		if (player.field_70170_p != world || !player.func_70089_S() || player.func_70092_e(pos.func_177958_n() + 0.5,
			pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5) > 64) return false;
		TileEntity tile = world.func_175625_s(pos);
		// The block must still hold a CityCenterTile with the same cityId, so a different city at
		// that spot fails the check.
		return tile instanceof CityCenterTile && ((CityCenterTile) tile).cityId.equals(snapshot.func_74779_i("cityId"));
	}

	@Override public boolean func_75140_a(PlayerEntity player, int button) {
		// Acts only for a server player whose open container is this one and which still passes
		// func_75145_c.
		if (!(player instanceof ServerPlayerEntity) || player.field_71070_bA != this ||
			!func_75145_c(player)) return false; ServerPlayerEntity p = (ServerPlayerEntity) player;
		// Button 0 works only in move mode. startMove's result or its error message goes to the
		// player, and success also calls func_71053_j. Every other button returns false.
		if (button == 0 && snapshot.func_74767_n("move")) {
			try { FactionGameplay.message(p, FactionGameplay.get(p.func_184102_h()).startMove(p,
				BlockPos.func_218283_e(snapshot.func_74763_f("position")))); p.func_71053_j(); return true; }
			catch (IllegalArgumentException | IllegalStateException invalid) {
				FactionGameplay.message(p, invalid.getMessage()); return false;
			}
		}
		return false;
	}
	/**
	 * Adds no slots, so it returns an empty stack for any slot.
	 */
	@Override public ItemStack func_82846_b(PlayerEntity player, int slot) { return ItemStack.field_190927_a; }
}
