/*
 * Sends an NBT snapshot of a player trade session to the client, where Handler applies it to the
 * trader screen on the client's main thread. A snapshot with the closed flag closes the open
 * GUIPlayerTrader only if its token matches; one with the opening flag opens a new screen from the
 * data; any other snapshot updates the open trader screen only when the tokens match, so updates
 * for another session are ignored.
 */
package com.quaveren.packet.shop;

import com.quaveren.inventory.gui.GUIPlayerTrader;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;

public final class PlayerTraderSnapshotPacket implements IMessage {

	private NBTTagCompound data;

	public PlayerTraderSnapshotPacket() {}

	public PlayerTraderSnapshotPacket(NBTTagCompound data) {
		this.data = data;
	}

	@Override
	public void fromBytes(ByteBuf buf) {
		this.data = ByteBufUtils.readTag(buf);
	}

	@Override
	public void toBytes(ByteBuf buf) {
		ByteBufUtils.writeTag(buf, this.data);
	}

	public static final class Handler implements IMessageHandler<PlayerTraderSnapshotPacket, IMessage> {

		@Override
		public IMessage onMessage(PlayerTraderSnapshotPacket message, MessageContext ctx) {
			receive(message.data);
			return null;
		}

		@SideOnly(Side.CLIENT)
		private void receive(NBTTagCompound data) {
			Minecraft.func_71410_x().func_152344_a(new Runnable() {
				@Override
				public void run() {
					Minecraft mc = Minecraft.func_71410_x();
					// Snapshots that arrive with no data or before a player exists are dropped.
					if(data == null || mc.field_71439_g == null) return;

					if(data.func_74767_n("closed")) {
						if(mc.field_71462_r instanceof GUIPlayerTrader && ((GUIPlayerTrader) mc.field_71462_r).token().equals(data.func_74779_i("token")))
							mc.func_147108_a(null);
						return;
					}

					// Opening replaces whatever screen is shown, without comparing tokens.
					if(data.func_74767_n("opening")) {
						mc.func_147108_a(new GUIPlayerTrader(data));
					} else if(mc.field_71462_r instanceof GUIPlayerTrader) {
						GUIPlayerTrader gui = (GUIPlayerTrader) mc.field_71462_r;
						if(gui.token().equals(data.func_74779_i("token"))) gui.receive(data);
					}
				}
			});
		}
	}
}
