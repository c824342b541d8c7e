/*
 * Builds and carries a snapshot of faction menu state from the server to a client that asked for
 * it, tagged with the caller's requestId. The server-side constructor gathers permissions, config
 * switches, online players, factions and the player's own faction details into an XFMenuData,
 * trimming every string and list through add, limited and limit. toBytes and fromBytes must write
 * and read the fields in exactly the same order, since the stream carries no field tags. On the
 * client, Handler passes the decoded data and requestId to GUIXenofactionsMenu on the client's
 * main thread.
 */
package com.quaveren.packet.effect;

import com.quaveren.clowder.Clowder;
import com.quaveren.clowder.ClowderFlag;
import com.quaveren.clowder.ClowderTerritory;
import com.quaveren.command.CommandClowderAdmin;
import com.quaveren.config.GameplayConfig;
import com.quaveren.config.XFConfig;
import com.quaveren.inventory.gui.GUIXenofactionsMenu;
import com.quaveren.xfgui.XFCommandCatalog;
import com.quaveren.xfgui.XFCommandDefinition;
import com.quaveren.xfgui.XFMenuData;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class XFMenuDataPacket implements IMessage {
	/**
	 * MAX caps each list at 128 entries and LEN caps each string at 64 characters; both bounds are
	 * applied when building, when writing and when reading.
	 */
	private static final int MAX = 128;
	private static final int LEN = 64;

	public int requestId;
	public XFMenuData data = new XFMenuData();

	public XFMenuDataPacket() {}

	/**
	 * Server side only: reads live server and faction state, so it must run where that state
	 * exists.
	 */
	public XFMenuDataPacket(EntityPlayerMP player, int requestId) {
		this.requestId = requestId;
		data.operator = player.func_70003_b(3, "xclowder");
		data.claimRenameOfficersAllowed = GameplayConfig.b("claimRenameOfficersAllowed");

		for(XFCommandDefinition def : XFCommandCatalog.getCommands()) {
			// Commands with opLevel 0 or below are skipped, so they never appear in
			// permittedCommands.
			if(def.opLevel <= 0) continue;
			// For an xclowder command at level 4 the check uses the name xc instead of the
			// command's own root.
			if(player.func_70003_b(def.opLevel, "xclowder".equals(def.root) && def.opLevel == 4 ? "xc" : def.root)) {
				data.permittedCommands.add(def.id);
			}
		}

		data.tdmEnabled = XFConfig.enableTDM;
		data.customFlagsEnabled = XFConfig.enableCustomFactionFlags;
		data.xflagsEnabled = GameplayConfig.b("enableConquestFlagsCommand") && CommandClowderAdmin.WARENABLED;

		// Only EntityPlayerMP entries of the server's player list are taken; anything else in the
		// list is skipped.
		for(Object obj : MinecraftServer.func_71276_C().func_71203_ab().field_72404_b) {
			if(obj instanceof EntityPlayerMP) add(data.onlinePlayers, ((EntityPlayerMP) obj).func_70005_c_());
		}

		for(Clowder clowder : Clowder.clowders) add(data.factions, clowder.name);

		// A player with no faction leaves currentFaction, currentRank and every faction-specific
		// list at their defaults.
		Clowder own = Clowder.getClowderFromPlayer(player);
		if(own != null) {
			data.currentFaction = limit(own.name);
			data.currentRank = "" + own.getPermLevel(player);
			data.members.addAll(limited(own.getMemberNames()));
			data.applicants.addAll(limited(own.applications));
			data.allies.addAll(limited(own.alliesS.keySet()));

			for(Clowder clowder : Clowder.clowders) {
				// A faction counts as an enemy if it is the single enemy, its uuid is in the enemy
				// set, or its name is in activeWars; the loop visits each faction once, so none is
				// listed twice.
				if(clowder == own.enemy || own.enemyFactionUuids.contains(clowder.uuid)
					|| own.activeWars.contains(clowder.name)) add(data.enemies, clowder.name);
			}
			for(ClowderTerritory.TerritoryMeta city : ClowderTerritory.getCityClaims(own)) add(data.cities, city.cityName);
			data.warps.addAll(limited(own.warps.keySet()));
			data.activeWars.addAll(limited(own.activeWars));
		}

		for(ClowderFlag flag : ClowderFlag.values()) {
			if(flag.show) add(data.flags, flag.name);
		}
	}

	/**
	 * Once a list holds MAX entries further values are dropped silently, and null values are
	 * skipped.
	 */
	private static void add(List<String> list, String value) {
		if(list.size() < MAX && value != null) list.add(limit(value));
	}

	private static List<String> limited(Collection<String> values) {
		List<String> result = new ArrayList<>();
		if(values != null) {
			for(String value : values) add(result, value);
		}
		return result;
	}

	/**
	 * Null becomes an empty string; line breaks become spaces so a name stays on one menu line,
	 * then the result is cut to 64 characters.
	 */
	private static String limit(String s) {
		if(s == null) return "";
		s = s.replace('\n', ' ').replace('\r', ' ');
		return s.length() > LEN ? s.substring(0, LEN) : s;
	}

	@Override
	public void toBytes(ByteBuf buf) {
		// The field order from here down is the wire format; fromBytes reads it back in the same
		// sequence.
		buf.writeInt(requestId);
		writeString(buf, data.currentFaction);
		writeString(buf, data.currentRank);
		buf.writeBoolean(data.operator);
		buf.writeBoolean(data.tdmEnabled);
		buf.writeBoolean(data.customFlagsEnabled);
		buf.writeBoolean(data.xflagsEnabled);
		writeList(buf, data.onlinePlayers);
		writeList(buf, data.factions);
		writeList(buf, data.members);
		writeList(buf, data.applicants);
		writeList(buf, data.allies);
		writeList(buf, data.enemies);
		writeList(buf, data.warps);
		writeList(buf, data.cities);
		writeList(buf, data.flags);
		writeList(buf, data.activeWars);
		buf.writeBoolean(data.claimRenameOfficersAllowed);
		// The command count is written as a short; fromBytes rejects any count over 512.
		buf.writeShort(data.permittedCommands.size());
		for(String id : data.permittedCommands) writeString(buf, id);
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		// Lists are filled by appending, so this expects a packet whose lists start out empty.
		requestId = buf.readInt();
		data.currentFaction = readString(buf);
		data.currentRank = readString(buf);
		data.operator = buf.readBoolean();
		data.tdmEnabled = buf.readBoolean();
		data.customFlagsEnabled = buf.readBoolean();
		data.xflagsEnabled = buf.readBoolean();
		readList(buf, data.onlinePlayers);
		readList(buf, data.factions);
		readList(buf, data.members);
		readList(buf, data.applicants);
		readList(buf, data.allies);
		readList(buf, data.enemies);
		readList(buf, data.warps);
		readList(buf, data.cities);
		readList(buf, data.flags);
		readList(buf, data.activeWars);
		data.claimRenameOfficersAllowed = buf.readBoolean();
		int count = buf.readUnsignedShort();
		if(count > 512) throw new RuntimeException("XF menu permissions too large");
		for(int i = 0; i < count; i++) data.permittedCommands.add(readString(buf));
	}

	/**
	 * Strings are limited before encoding, then sent as an unsigned short byte length followed by
	 * UTF-8 bytes.
	 */
	static void writeString(ByteBuf buf, String s) {
		byte[] bytes = limit(s).getBytes(StandardCharsets.UTF_8);
		buf.writeShort(bytes.length);
		buf.writeBytes(bytes);
	}

	static String readString(ByteBuf buf) {
		int length = buf.readUnsignedShort();
		// 256 bytes is enough for any limited string: 64 characters take at most 3 UTF-8 bytes
		// each, so 192 bytes at most.
		if(length > LEN * 4) throw new RuntimeException("XF menu string too long");
		byte[] bytes = new byte[length];
		buf.readBytes(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	static void writeList(ByteBuf buf, List<String> list) {
		// Lists longer than MAX are cut on write, so a list of 200 is sent as 128 entries with a
		// count of 128.
		buf.writeShort(Math.min(MAX, list.size()));
		for(int i = 0; i < list.size() && i < MAX; i++) writeString(buf, list.get(i));
	}

	static void readList(ByteBuf buf, List<String> list) {
		int n = buf.readUnsignedShort();
		// A count over 128 throws before anything is read, so no oversized list is built.
		if(n > MAX) throw new RuntimeException("XF menu list too long");
		for(int i = 0; i < n; i++) list.add(readString(buf));
	}

	public static class Handler implements IMessageHandler<XFMenuDataPacket, IMessage> {
		@Override
		public IMessage onMessage(final XFMenuDataPacket message, MessageContext ctx) {
			handle(message);
			// Returning null sends no reply.
			return null;
		}

		/**
		 * The GUI update is queued onto the client's main thread because network handlers run off
		 * it.
		 */
		@SideOnly(Side.CLIENT)
		private void handle(final XFMenuDataPacket message) {
			Minecraft.func_71410_x().func_152344_a(new Runnable() {
				@Override
				public void run() {
					GUIXenofactionsMenu.receiveMenuData(message.data, message.requestId);
				}
			});
		}
	}
}
