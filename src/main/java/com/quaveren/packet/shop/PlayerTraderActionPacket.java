/*
 * Carries one player trader request from the client to the server: a session token, an action
 * name, the revision the screen last saw, a selection and a quantity. Decoding rejects a token
 * over 36 characters or an action over 16. The handler queues a call to PlayerTraderService.action
 * with the sending player and every field as sent.
 */
package com.quaveren.packet.shop;

import com.quaveren.shop.PlayerTraderService;
import com.quaveren.tdm.TDMServerTaskQueue;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

/** What the player trader screen asks of its session: the action, the revision it saw, a row, slot or page, and a quantity. */
public final class PlayerTraderActionPacket implements IMessage {
	private String token = "", action = "";
	private long revision;
	private int selection, quantity;

	public PlayerTraderActionPacket() {}

	public PlayerTraderActionPacket(String token, String action, long revision, int selection, int quantity) {
		this.token = token;
		this.action = action;
		this.revision = revision;
		this.selection = selection;
		this.quantity = quantity;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		token = ByteBufUtils.readUTF8String(buf);
		action = ByteBufUtils.readUTF8String(buf);
		revision = buf.readLong();
		selection = buf.readInt();
		quantity = buf.readInt();
		// The lengths are checked only after all five fields are read. The selection and quantity
		// numbers are not range-checked here.
		if (token.length() > 36 || action.length() > 16) throw new IllegalArgumentException("Invalid player trader action");
	}

	@Override
	public void toBytes(ByteBuf buf) {
		ByteBufUtils.writeUTF8String(buf, token);
		ByteBufUtils.writeUTF8String(buf, action);
		buf.writeLong(revision);
		buf.writeInt(selection);
		buf.writeInt(quantity);
	}

	public static final class Handler implements IMessageHandler<PlayerTraderActionPacket, IMessage> {
		@Override
		public IMessage onMessage(final PlayerTraderActionPacket message, MessageContext ctx) {
			// The player comes from the connection, not the message, so the action runs as the
			// player who sent it.
			final EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
			TDMServerTaskQueue.schedule(new Runnable() {
				@Override
				public void run() {
					PlayerTraderService.action(player, message.token, message.action, message.revision, message.selection, message.quantity);
				}
			});
			return null;
		}
	}
}
