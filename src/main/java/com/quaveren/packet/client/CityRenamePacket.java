/*
 * Carries a City Center position and a new name from the client to the server. The name is capped
 * at 32 characters while decoding. The handler queues the rename on TDMServerTaskQueue, where it
 * checks that the block is still a clowder flag within reach of the player. It then asks
 * FactionRuntime to rename the city and tells the player the result or the error.
 */
package com.quaveren.packet.client;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.server.FactionRuntime;
import com.quaveren.tdm.TDMServerTaskQueue;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/** The new name a player gave the City Center at x, y, z (GUICityRename). */
public class CityRenamePacket implements IMessage {
	private int x, y, z;
	private String name = "";

	public CityRenamePacket() {}

	public CityRenamePacket(int x, int y, int z, String name) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.name = name;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		x = buf.readInt();
		y = buf.readInt();
		z = buf.readInt();
		name = ByteBufUtils.readUTF8String(buf);
		// Checked after reading, so an over-long name fails decoding and never reaches the
		// handler.
		if (name.length() > 32) throw new IllegalArgumentException("City name too long");
	}

	@Override
	public void toBytes(ByteBuf buf) {
		buf.writeInt(x);
		buf.writeInt(y);
		buf.writeInt(z);
		ByteBufUtils.writeUTF8String(buf, name);
	}

	public static class Handler implements IMessageHandler<CityRenamePacket, IMessage> {
		@Override
		public IMessage onMessage(final CityRenamePacket m, MessageContext ctx) {
			final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
			TDMServerTaskQueue.schedule(new Runnable() {
				@Override
				public void run() {
					// The player renames the city whose center they are at, with the rank renaming needs.
					if (player.field_70170_p.func_147439_a(m.x, m.y, m.z) != ModBlocks.clowder_flag || player.func_70092_e(m.x + 0.5, m.y + 0.5, m.z + 0.5) > 64) return;
					String result;
					try { result = FactionRuntime.view(player.func_184102_h()).renameCity(player, m.name); }
					catch (IllegalArgumentException | IllegalStateException e) { result = e.getMessage(); }
					player.func_145747_a(new ChatComponentText(result));
				}
			});
			return null;
		}
	}
}
