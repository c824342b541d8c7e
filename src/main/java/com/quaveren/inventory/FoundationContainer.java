/*
 * Holds a compound snapshot. receive replaces it only when the incoming token string equals the
 * current one, and snapshot() returns func_74737_b of it.
 */
package com.quaveren.inventory;

import com.quaveren.main.Xenofactions;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;

public final class FoundationContainer extends Container {
	private CompoundNBT snapshot;
	public FoundationContainer(int id, CompoundNBT snapshot) {
		super(Xenofactions.EDITOR.get(), id);
		// A null argument becomes a new compound.
		this.snapshot = snapshot == null ? new CompoundNBT() : snapshot.func_74737_b();
	}
	public CompoundNBT snapshot() { return snapshot.func_74737_b(); }
	public void receive(CompoundNBT value) {
		if (snapshot.func_74779_i("token").equals(value.func_74779_i("token")))
			snapshot = value.func_74737_b();
	}
	@Override public boolean func_75145_c(PlayerEntity player) {
		// Stays valid while the player is alive and func_211513_k(4) holds.
		return player.func_70089_S() && player.func_211513_k(4);
	}
	@Override public ItemStack func_82846_b(PlayerEntity player, int slot) {
		return ItemStack.field_190927_a;
	}
}
