/*
 * Sends the map a player picked in the vote screen to the server. A name over 64 characters fails
 * decoding. Otherwise the vote is queued on TDMServerTaskQueue and handed to TDMManager.vote with
 * the sending player; this class does not check the name against any list of maps.
 */
package com.quaveren.packet.client;

import com.quaveren.tdm.TDMManager;
import com.quaveren.tdm.TDMServerTaskQueue;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/** A player's vote for the next team deathmatch map (GUITDMMapVote). */
public class TDMMapVoteSelectPacket implements IMessage {
	private String map = "";

	public TDMMapVoteSelectPacket() {}

	public TDMMapVoteSelectPacket(String map) {
		this.map = map;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		map = ByteBufUtils.readUTF8String(buf);
		if (map.length() > 64) throw new IllegalArgumentException("Map name too long");
	}

	@Override
	public void toBytes(ByteBuf buf) {
		ByteBufUtils.writeUTF8String(buf, map);
	}

	public static class Handler implements IMessageHandler<TDMMapVoteSelectPacket, IMessage> {
		@Override
		public IMessage onMessage(final TDMMapVoteSelectPacket m, MessageContext ctx) {
			// The player is taken from the connection here, while the vote itself runs later from
			// the queue rather than in the handler.
			final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
			TDMServerTaskQueue.schedule(new Runnable() {
				@Override
				public void run() {
					TDMManager.vote(player, m.map);
				}
			});
			return null;
		}
	}
}
