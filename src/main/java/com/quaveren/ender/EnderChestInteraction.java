/*
 * Opens ender chests through the mod's GUI while EnderChestRestrictions.isEnabled() is true, so
 * that chest clicks go through the restricted container. onInteract runs at LOWEST priority, after
 * other handlers have had a chance to cancel or deny the click. It then opens GUI_ID, which
 * GUIHandler turns into a RestrictedEnderChestContainer, and cancels the event.
 * closeUnrestrictedContainers closes plain ender chest windows that are already open, so those
 * players must reopen through the restricted path.
 */
package com.quaveren.ender;

import com.quaveren.main.MainRegistry;

import cpw.mods.fml.common.eventhandler.Event;
import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tileentity.TileEntityEnderChest;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class EnderChestInteraction {
	/**
	 * GUIHandler tests this ID before its numbered cases, so reusing 10, 11, 15, 19, 20, 25, 30 or
	 * 36 would route those GUIs here.
	 */
	public static final int GUI_ID = 42;

	public static int closeUnrestrictedContainers() {
		int closed = 0;
		for(Object object : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
			EntityPlayerMP player = (EntityPlayerMP) object;
			// Only a ContainerChest whose func_85151_d inventory is the player's own func_71005_bN
			// inventory is closed; restricted containers and ordinary chests stay open.
			if(player.field_71070_bA instanceof ContainerChest && !(player.field_71070_bA instanceof RestrictedEnderChestContainer)
					&& ((ContainerChest) player.field_71070_bA).func_85151_d() == player.func_71005_bN()) {
				player.func_71053_j();
				player.func_146105_b(new ChatComponentText(
						"Ender chest restrictions enabled. Reopen the chest to use the new rules; existing contents are retained."));
				closed++;
			}
		}
		return closed;
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void onInteract(PlayerInteractEvent event) {
		if(!EnderChestRestrictions.isEnabled() || event.isCanceled() ||
				event.action != PlayerInteractEvent.Action.RIGHT_CLICK_BLOCK ||
				event.useBlock == Event.Result.DENY || event.world.field_72995_K ||
				event.world.func_147439_a(event.x, event.y, event.z) != Blocks.field_150477_bB)
			return;
		ItemStack held = event.entityPlayer.func_70694_bm();
		// Sneaking with a held item skips the chest unless the item's doesSneakBypassUse allows
		// it; an empty hand still opens.
		if(event.entityPlayer.func_70093_af() && held != null && !held.func_77973_b()
				.doesSneakBypassUse(event.world, event.x, event.y, event.z, event.entityPlayer))
			return;
		// These returns leave the event uncancelled, so vanilla handling decides what happens.
		if(event.world.func_147439_a(event.x, event.y + 1, event.z).func_149721_r()) return;
		if(!(event.world.func_147438_o(event.x, event.y, event.z) instanceof TileEntityEnderChest)) return;
		event.entityPlayer.openGui(MainRegistry.instance, GUI_ID, event.world, event.x, event.y, event.z);
		event.setCanceled(true);
	}
}
