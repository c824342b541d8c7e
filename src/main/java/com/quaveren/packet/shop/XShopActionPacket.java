package com.quaveren.packet.shop;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.ChatComponentText;

/**
 * What a shop screen (GUIMachineMarket) asks of its session: the action, the revision it saw, two
 * text values and a number. The shops themselves (/xshop) are not in this code base, so the
 * server holds no session to act on and says so.
 */
public final class XShopActionPacket implements IMessage {
	private String token = "", action = "", first = "", second = "";
	private long revision;
	private int value;

	public XShopActionPacket() {}

	public XShopActionPacket(String token, long revision, String action, String first, String second, int value) {
		this.token = token;
		this.revision = revision;
		this.action = action;
		this.first = first;
		this.second = second;
		this.value = value;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		token = ByteBufUtils.readUTF8String(buf);
		revision = buf.readLong();
		action = ByteBufUtils.readUTF8String(buf);
		first = ByteBufUtils.readUTF8String(buf);
		second = ByteBufUtils.readUTF8String(buf);
		value = buf.readInt();
	}

	@Override
	public void toBytes(ByteBuf buf) {
		ByteBufUtils.writeUTF8String(buf, token);
		buf.writeLong(revision);
		ByteBufUtils.writeUTF8String(buf, action);
		ByteBufUtils.writeUTF8String(buf, first);
		ByteBufUtils.writeUTF8String(buf, second);
		buf.writeInt(value);
	}

	public static final class Handler implements IMessageHandler<XShopActionPacket, IMessage> {
		@Override
		public IMessage onMessage(XShopActionPacket message, MessageContext ctx) {
			EntityPlayerMP player = ctx.getServerHandler().field_147369_b;
			if (!"close".equals(message.action)) player.func_145747_a(new ChatComponentText("No shop is open."));
			return null;
		}
	}
}
