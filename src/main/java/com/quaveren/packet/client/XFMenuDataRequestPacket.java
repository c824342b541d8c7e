/*
 * Lets a client ask for its menu data. The handler queues a task that builds an XFMenuDataPacket
 * for the requesting player and sends it back tagged with the same requestId.
 */
package com.quaveren.packet.client;

import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.effect.XFMenuDataPacket;
import com.quaveren.tdm.TDMServerTaskQueue;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import net.minecraft.entity.player.EntityPlayerMP;

public class XFMenuDataRequestPacket implements IMessage {
  /**
   * Echoed in the reply so the client can pair the answer with this request.
   */
  public int requestId;

  public XFMenuDataRequestPacket() {}

  public XFMenuDataRequestPacket(int requestId) {
    this.requestId = requestId;
  }

  @Override
  public void fromBytes(ByteBuf b) {
    this.requestId = b.readInt();
  }

  @Override
  public void toBytes(ByteBuf b) {
    b.writeInt(this.requestId);
  }

  public static class Handler implements IMessageHandler<XFMenuDataRequestPacket, IMessage> {

    @Override
    public IMessage onMessage(final XFMenuDataRequestPacket m, MessageContext ctx) {
      final EntityPlayerMP p = ctx.getServerHandler().field_147369_b;
      TDMServerTaskQueue.schedule(
          new Runnable() {
            @Override
            public void run() {
              // With no network handler there is nothing to reply through, so the task ends; if
              // the channel is closed, the reply is likewise skipped.
              if (p.field_71135_a == null) return;
              if (p.field_71135_a.field_147371_a.func_150724_d()) {
                PacketDispatcher.wrapper.sendTo(new XFMenuDataPacket(p, m.requestId), p);
              }
            }
          });
      return null;
    }
  }
}
