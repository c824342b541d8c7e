/*
 * Chest container over an ender inventory that rolls back any server-side click that
 * EnderChestRestrictions.rejection refuses. func_75144_a copies the ender slots, the main and
 * armor arrays and the cursor stack. It then runs the normal click and passes the copies and the
 * live inventory to rejection. A non-null reason puts every copy back, shows the reason in red,
 * and resends the container to an EntityPlayerMP.
 */
package com.quaveren.ender;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.entity.player.InventoryPlayer;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.InventoryEnderChest;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.EnumChatFormatting;

public final class RestrictedEnderChestContainer extends ContainerChest {
	private final InventoryEnderChest ender;

	public RestrictedEnderChestContainer(InventoryPlayer player, InventoryEnderChest ender) {
		super(player, ender);
		this.ender = ender;
	}

	@Override public ItemStack func_75144_a(int slotId, int button, int mode, EntityPlayer player) {
		if(player.field_70170_p.field_72995_K || !EnderChestRestrictions.isEnabled())
			return super.func_75144_a(slotId, button, mode, player);
		// Deep copies are needed because the click can change stacks in place, and a plain
		// reference would change along with it.
		ItemStack[] oldEnder = snapshot(ender);
		ItemStack[] oldMain = copy(player.field_71071_by.field_70462_a);
		ItemStack[] oldArmor = copy(player.field_71071_by.field_70460_b);
		ItemStack oldCursor = copy(player.field_71071_by.func_70445_o());
		ItemStack result = super.func_75144_a(slotId, button, mode, player);
		String reason = EnderChestRestrictions.rejection(oldEnder, ender);
		if(reason != null) {
			for(int i = 0; i < oldEnder.length; i++) ender.func_70299_a(i, oldEnder[i]);
			restore(player.field_71071_by.field_70462_a, oldMain);
			restore(player.field_71071_by.field_70460_b, oldArmor);
			player.field_71071_by.func_70437_b(oldCursor);
			// The inventory is marked changed after the arrays are overwritten directly.
			player.field_71071_by.func_70296_d();
			player.func_146105_b(new ChatComponentText(EnumChatFormatting.RED + reason));
			// Resending the whole container replaces whatever the client predicted for the
			// rejected click.
			if(player instanceof EntityPlayerMP) ((EntityPlayerMP) player).func_71120_a(this);
		}
		// The click's own result is returned even when the click was undone.
		return result;
	}

	private static ItemStack[] snapshot(InventoryEnderChest inventory) {
		ItemStack[] result = new ItemStack[inventory.func_70302_i_()];
		for(int i = 0; i < result.length; i++) result[i] = copy(inventory.func_70301_a(i));
		return result;
	}

	private static ItemStack[] copy(ItemStack[] original) {
		ItemStack[] result = new ItemStack[original.length];
		for(int i = 0; i < original.length; i++) result[i] = copy(original[i]);
		return result;
	}

	private static ItemStack copy(ItemStack stack) {return stack == null ? null : stack.func_77946_l();}

	private static void restore(ItemStack[] target, ItemStack[] original) {
		// This assumes original is at least as long as target; here both come from copies of the
		// same array.
		for(int i = 0; i < target.length; i++) target[i] = original[i];
	}
}
