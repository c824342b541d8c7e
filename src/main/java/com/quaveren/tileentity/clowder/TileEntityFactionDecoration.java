/*
 * A block entity that shows a faction's name, flag design, custom flag hash and tint. It is bound
 * once on the server to a faction uuid. Its periodic update then re-reads that faction and flags
 * the block for resync whenever a shown value changes. Clients get these values through the NBT
 * written in func_145841_b. Texture updates, packet handling and render bounds are handed to the
 * proxy.
 */
package com.quaveren.tileentity.clowder;

import com.quaveren.clowder.Clowder;
import com.quaveren.clowder.ClowderFlag;
import com.quaveren.main.MainRegistry;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S35PacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

public final class TileEntityFactionDecoration extends TileEntity {

	/**
	 * An empty id means unbound, and bind only acts while it is empty.
	 */
	private String factionId = "";
	private String factionName = "";
	private String customFlagHash = "";
	private ClowderFlag flag = ClowderFlag.NONE;
	/**
	 * White is the fallback tint when no faction is found or no color was saved.
	 */
	private int color = 0xFFFFFF;

	private int ticks;

	public String getFactionId() {
		return factionId;
	}

	public String getFactionName() {
		return factionName;
	}

	public String getCustomFlagHash() {
		return customFlagHash;
	}

	public ClowderFlag getFlag() {
		return flag;
	}

	public int getColor() {
		return color;
	}

	public void bind(Clowder faction) {
		// Ignored on the client side, when already bound, or for a null faction.
		if (field_145850_b.field_72995_K || !factionId.isEmpty() || faction == null) return;
		factionId = faction.uuid;
		refreshDesign();
		// Marks the entity changed for saving, then flags the block so clients receive the new
		// design.
		func_70296_d();
		field_145850_b.func_147471_g(field_145851_c, field_145848_d, field_145849_e);
	}

	/**
	 * With x+y+z = 25, the body runs when the counter reads 15, 35, 55, and so on, so nearby
	 * blocks spread their work over different ticks.
	 */
	@Override
	public void func_145845_h() {
		// runs every 20 ticks, staggered by position
		if ((ticks++ + field_145851_c + field_145848_d + field_145849_e) % 20 != 0) return;
		// The server resyncs only when refreshDesign reports a change, avoiding a packet every
		// second.
		if (field_145850_b.field_72995_K) MainRegistry.proxy.updateDecorationTexture(this);
		else if (refreshDesign()) field_145850_b.func_147471_g(field_145851_c, field_145848_d, field_145849_e);
	}

	/**
	 * A missing faction or null fields fall back to empty strings, NONE and white. It returns true
	 * only if at least one stored value was replaced.
	 */
	private boolean refreshDesign() {
		Clowder faction = Clowder.getClowderFromUuid(factionId);
		String name = faction == null ? "" : faction.name;
		String hash = faction == null || faction.customFlagHash == null ? "" : faction.customFlagHash;
		ClowderFlag design = faction == null || faction.flag == null ? ClowderFlag.NONE : faction.flag;
		int tint = faction == null ? 0xFFFFFF : faction.color;
		if (name.equals(factionName) && hash.equals(customFlagHash) && design == flag && tint == color) return false;
		factionName = name;
		customFlagHash = hash;
		flag = design;
		color = tint;
		return true;
	}

	@Override
	public Packet func_145844_m() {
		NBTTagCompound nbt = new NBTTagCompound();
		func_145841_b(nbt);
		// The packet carries this entity's full saved NBT.
		return new S35PacketUpdateTileEntity(field_145851_c, field_145848_d, field_145849_e, 1, nbt);
	}

	@Override
	public void onDataPacket(NetworkManager net, S35PacketUpdateTileEntity packet) {
		MainRegistry.proxy.receiveDecoration(this, packet.func_148857_g());
	}

	@Override
	public void func_145839_a(NBTTagCompound nbt) {
		super.func_145839_a(nbt);
		factionId = nbt.func_74779_i("factionId");
		factionName = nbt.func_74779_i("factionName");
		customFlagHash = nbt.func_74779_i("customFlagHash");
		int ordinal = nbt.func_74762_e("flag");
		// An ordinal outside the enum's range falls back to NONE instead of throwing.
		flag = ordinal >= 0 && ordinal < ClowderFlag.values().length ? ClowderFlag.values()[ordinal] : ClowderFlag.NONE;
		// A missing key would read as 0 (black), so absence is checked explicitly.
		color = nbt.func_74764_b("color") ? nbt.func_74762_e("color") : 0xFFFFFF;
	}

	@Override
	public void func_145841_b(NBTTagCompound nbt) {
		super.func_145841_b(nbt);
		nbt.func_74778_a("factionId", factionId);
		nbt.func_74778_a("factionName", factionName);
		nbt.func_74778_a("customFlagHash", customFlagHash);
		// Stored by ordinal, so reordering ClowderFlag constants changes what saved blocks
		// display.
		nbt.func_74768_a("flag", flag.ordinal());
		nbt.func_74768_a("color", color);
	}

	@Override
	public AxisAlignedBB getRenderBoundingBox() {
		return MainRegistry.proxy.modelBounds(this);
	}
}
