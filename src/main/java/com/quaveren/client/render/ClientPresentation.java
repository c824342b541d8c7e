/*
 * Watches every player in the current client world for a tagged stack at index 0 of the
 * inventory's field_70460_b, and passes changes of its flagFaction and flagHash tags to
 * FactionFlagTextureManager. tick() must be called repeatedly; it scans only on every 20th call
 * and keeps the last pair seen per player, so each pair is handed over once.
 */
package com.quaveren.client.render;

import com.quaveren.client.flag.FactionFlagTextureManager;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;

public final class ClientPresentation
{
	/**
	 * Weak keys let player objects drop out of the cache without explicit removal; each value
	 * holds the faction, then the hash.
	 */
	private static final Map<EntityPlayer, String[]> BANNERS = new WeakHashMap<EntityPlayer, String[]>();
	private static World world;
	private static int ticks;

	private ClientPresentation() { }

	public static void tick()
	{
		Minecraft mc = Minecraft.func_71410_x();
		// A new or unloaded world empties the cache and resets the counter, so the next scan runs
		// on this same call.
		if (world != mc.field_71441_e) { BANNERS.clear(); world = mc.field_71441_e; ticks = 0; }
		if (world == null) return;
		if (ticks++ % 20 != 0) return;

		@SuppressWarnings("unchecked")
		List<EntityPlayer> players = world.field_73010_i;
		for (EntityPlayer player : players)
		{
			ItemStack banner = player.field_71071_by.field_70460_b[0];
			if (banner == null || !banner.func_77942_o()) { BANNERS.remove(player); continue; }

			NBTTagCompound tag = banner.func_77978_p();
			String faction = tag.func_74779_i("flagFaction");
			String hash = tag.func_74779_i("flagHash");
			String[] previous = BANNERS.get(player);
			if (previous != null && previous[0].equals(faction) && previous[1].equals(hash)) continue;

			BANNERS.put(player, new String[] { faction, hash });
			// The pair is cached even when the faction is empty, so an unchanged empty tag is not
			// looked at again.
			if (!faction.isEmpty()) FactionFlagTextureManager.handleMetadata(faction, hash);
		}
	}
}
