/*
 * Sends an empty message whose arrival alone tells PlayerActivityTracker that the sending player
 * is active.
 */
package com.quaveren.packet.client;

import com.quaveren.main.PlayerActivityTracker;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

public final class PlayerActivityPacket implements IMessage {

    public PlayerActivityPacket() {
    }

    @Override
    public void fromBytes(ByteBuf buffer) {
    }

    @Override
    public void toBytes(ByteBuf buffer) {
    }

    public static final class Handler implements IMessageHandler<PlayerActivityPacket, IMessage> {

        @Override
        public IMessage onMessage(PlayerActivityPacket message, MessageContext context) {
            // Signals directly from onMessage, unlike the other handlers here, which queue their
            // work on TDMServerTaskQueue.
            PlayerActivityTracker.signal(context.getServerHandler().field_147369_b);
            return null;
        }
    }
}
