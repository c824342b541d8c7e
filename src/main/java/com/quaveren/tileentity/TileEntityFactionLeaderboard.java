/*
 * Block entity that holds a selected FactionLeaderboards metric and a cached NBT list of rows.
 * While the world's field_72995_K flag is clear, it recomputes the rows every 20 updates and sends
 * them in its description packet. When that flag is set, it rebuilds its copy from the packet.
 * Only the metric is saved to NBT. The rows are rebuilt after loading, so they are empty until the
 * first refresh.
 */
package com.quaveren.tileentity;

import com.quaveren.leaderboard.FactionLeaderboards;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S35PacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

public final class TileEntityFactionLeaderboard extends TileEntity {

	/**
	 * TERRITORY is both the default and the fallback when a saved or received key fails to parse.
	 */
	private FactionLeaderboards.Metric metric = FactionLeaderboards.Metric.TERRITORY;
	private NBTTagList rows = new NBTTagList();
	/**
	 * Starts at 0, so the first update after loading refreshes at once; later refreshes come at
	 * ticks 20, 40, and so on.
	 */
	private int ticks;

	public FactionLeaderboards.Metric getMetric() { return metric; }
	public int rowCount() { return rows.func_74745_c(); }
	public NBTTagCompound row(int index) { return rows.func_150305_b(index); }
	/**
	 * func_147471_g is called here even if refresh found identical rows, because a new metric
	 * alone still has to reach clients.
	 */
	public void configure(FactionLeaderboards.Metric selected) {
		if (selected == null || field_145850_b == null || field_145850_b.field_72995_K)
			return;
		this.metric = selected;
		refresh();
		func_70296_d();
		field_145850_b.func_147471_g(field_145851_c, field_145848_d, field_145849_e);
	}

	/**
	 * Returns true only when the rows differ from the cache and were replaced. Equal lists skip
	 * the func_147471_g call so unchanged boards send nothing.
	 */
	public boolean refresh() {
		if (field_145850_b == null || field_145850_b.field_72995_K)
			return false;
		NBTTagList next = FactionLeaderboards.rows(field_145850_b, metric);
		if (rows.equals(next))
			return false;
		rows = next;
		field_145850_b.func_147471_g(field_145851_c, field_145848_d, field_145849_e);
		return true;
	}

	@Override
	public void func_145845_h() {
		// recompute the leaderboard once per second
		if (!field_145850_b.field_72995_K && ticks++ % 20 == 0)
			refresh();
	}

	@Override
	public void func_145839_a(NBTTagCompound compound) {
		super.func_145839_a(compound);
		FactionLeaderboards.Metric saved = FactionLeaderboards.Metric.parse(compound.func_74779_i("metric"));
		metric = saved == null ? FactionLeaderboards.Metric.TERRITORY : saved;
		rows = new NBTTagList();
	}

	@Override
	public void func_145841_b(NBTTagCompound compound) {
		super.func_145841_b(compound);
		compound.func_74778_a("metric", metric.key());
	}

	@Override
	public Packet func_145844_m() {
		NBTTagCompound compound = new NBTTagCompound();
		compound.func_74778_a("metric", metric.key());
		// The packet carries both values, unlike the saved compound, which holds only the metric.
		compound.func_74782_a("rows", rows.func_74737_b());
		return new S35PacketUpdateTileEntity(field_145851_c, field_145848_d, field_145849_e, 1, compound);
	}

	@Override
	public void onDataPacket(NetworkManager net, S35PacketUpdateTileEntity packet) {
		NBTTagCompound compound = packet.func_148857_g();
		FactionLeaderboards.Metric received = FactionLeaderboards.Metric.parse(compound.func_74779_i("metric"));
		metric = received == null ? FactionLeaderboards.Metric.TERRITORY : received;
		// 10 = compound tag type; at most ten rows are kept
		NBTTagList receivedRows = compound.func_150295_c("rows", 10);
		// A fresh list replaces the old one, so rows beyond the received count never linger.
		rows = new NBTTagList();
		// Received rows beyond FactionLeaderboards.ENTRIES are dropped; a shorter list is taken
		// whole.
		for (int i = 0; i < Math.min(FactionLeaderboards.ENTRIES, receivedRows.func_74745_c()); i++)
			rows.func_74742_a(receivedRows.func_150305_b(i));
	}

	@Override
	public AxisAlignedBB getRenderBoundingBox() {
		// The box spans x and z from -2 to +3 and y from 0 to +3 around the block, a 5×3×5 region,
		// so the board renders while any part of it is in view.
		return AxisAlignedBB.func_72330_a(field_145851_c - 2, field_145848_d, field_145849_e - 2, field_145851_c + 3, field_145848_d + 3, field_145849_e + 3);
	}

	@Override
	public double func_145833_n() { return 4096D; }
}
