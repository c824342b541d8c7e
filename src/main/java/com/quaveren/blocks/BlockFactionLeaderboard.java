/*
 * A leaderboard block backed by a TileEntityFactionLeaderboard. When field_72995_K is false,
 * interaction refreshes the tile and sends the player the metric title, either a notice or the
 * ranked rows, and a hint for managers. A sneaking manager first advances the tile to the next
 * metric. Non-managers get 0 from func_149737_a on that side, and the entity and explosion
 * overrides refuse destruction.
 */
package com.quaveren.blocks;

import com.quaveren.leaderboard.FactionLeaderboards;
import com.quaveren.tileentity.TileEntityFactionLeaderboard;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.MathHelper;
import net.minecraft.world.Explosion;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public final class BlockFactionLeaderboard extends BlockContainer {

	public BlockFactionLeaderboard() {
		super(Material.field_151573_f);
		this.func_149663_c("faction_leaderboard");
		this.func_149711_c(3.0F);
		this.func_149752_b(6_000_000.0F);
		this.func_149658_d("hfr:concrete_flat");
	}

	@Override
	public TileEntity func_149915_a(World world, int metadata) {
		return new TileEntityFactionLeaderboard();
	}

	@Override
	public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {
		// Turns the placer's yaw into a value from 0 to 3: floor(yaw*4/360 + 0.5), plus 2, masked
		// with 3. For example, yaw 90 gives floor(1.5)=1, then 3. Yaw -90 gives floor(-0.5)=-1,
		// then 1. The mask keeps negative yaw in range.
		world.func_72921_c(x, y, z, MathHelper.func_76128_c((placer.field_70177_z * 4.0F / 360.0F) + 0.5D) + 2 & 3, 2);
	}

	@Override
	public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) {
		if (world.field_72995_K) return true;
		TileEntity raw = world.func_147438_o(x, y, z);
		// A missing or foreign tile entity gives no output, but the click still counts as handled.
		if (!(raw instanceof TileEntityFactionLeaderboard)) return true;
		TileEntityFactionLeaderboard tile = (TileEntityFactionLeaderboard) raw;
		if (player.func_70093_af() && FactionLeaderboards.canManage(player)) {
			FactionLeaderboards.Metric[] metrics = FactionLeaderboards.Metric.values();
			// Adding one to the ordinal modulo the count wraps the last metric back to the first;
			// with three metrics, ordinal 2 becomes 0.
			tile.configure(metrics[(tile.getMetric().ordinal() + 1) % metrics.length]);
		}
		// Refresh runs after any metric change, so the printed rows match the current metric.
		tile.refresh();
		FactionLeaderboards.Metric metric = tile.getMetric();
		player.func_145747_a(new ChatComponentText("Faction leaderboard: " + metric.title));
		// Non-empty unavailable text takes the place of the "No eligible factions." notice; the
		// row loop below still runs.
		if (!metric.unavailable.isEmpty()) {
			player.func_145747_a(new ChatComponentText(metric.unavailable));
		} else if (tile.rowCount() == 0) {
			player.func_145747_a(new ChatComponentText("No eligible factions."));
		}
		for (int i = 0; i < tile.rowCount(); i++) {
			NBTTagCompound row = tile.row(i);
			// Each row is read by the keys rank, name and value, with the metric's unit appended.
			player.func_145747_a(new ChatComponentText(row.func_74762_e("rank") + ". " + row.func_74779_i("name") + " - "
					+ row.func_74779_i("value") + " " + metric.unit));
		}
		if (FactionLeaderboards.canManage(player))
			player.func_145747_a(new ChatComponentText("Sneak-right-click with an empty hand to change metric. /xc leaderboard for commands."));
		return true;
	}

	@Override
	public float func_149737_a(EntityPlayer player, World world, int x, int y, int z) {
		// When field_72995_K is set, the normal value is always returned; otherwise only managers
		// get it, and everyone else gets 0.
		return world.field_72995_K || FactionLeaderboards.canManage(player) ? super.func_149737_a(player, world, x, y, z) : 0.0F;
	}

	@Override
	public int func_149656_h() {
		return 2;
	}

	@Override
	public boolean canEntityDestroy(IBlockAccess world, int x, int y, int z, Entity entity) {
		return false;
	}

	@Override
	public boolean func_149659_a(Explosion explosion) {
		return false;
	}

	@Override
	public void onBlockExploded(World world, int x, int y, int z, Explosion explosion) {
	}
}
