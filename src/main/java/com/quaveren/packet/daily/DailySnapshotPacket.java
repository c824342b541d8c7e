/*
 * Moves one NBT tag from the server to the client, either for the daily reward screen or for
 * achievement progress. The client handler skips a null tag and runs the rest on the client's main
 * thread, where flags in the tag pick one of three uses.
 */
package com.quaveren.packet.daily;

import com.quaveren.inventory.gui.GUIDailyReward;
import com.quaveren.main.XFAchievements;

import cpw.mods.fml.common.network.ByteBufUtils;
import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.NBTTagCompound;

/**
 * The server's view of the daily wheel (or of the achievement progress) for one player, as one
 * tag: an opening snapshot shows the wheel, a later one updates the wheel of the same session.
 */
public final class DailySnapshotPacket implements IMessage {
    private NBTTagCompound data;

    public DailySnapshotPacket() {}

    public DailySnapshotPacket(NBTTagCompound data) {
        this.data = data;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        data = ByteBufUtils.readTag(buf);
    }

    @Override
    public void toBytes(ByteBuf buf) {
        ByteBufUtils.writeTag(buf, data);
    }

    public static final class Handler implements IMessageHandler<DailySnapshotPacket, IMessage> {
        @Override
        public IMessage onMessage(final DailySnapshotPacket message, MessageContext context) {
            if (message.data != null) handle(message.data);
            return null;
        }

        /**
         * Kept in its own client-only method so that the server never loads the Minecraft and GUI
         * classes it uses.
         */
        @SideOnly(Side.CLIENT)
        private static void handle(final NBTTagCompound data) {
            final Minecraft mc = Minecraft.func_71410_x();
            mc.func_152344_a(new Runnable() {
                @Override
                public void run() {
                    // The checks run in this order, and achievementProgress wins over opening.
                    // With neither flag set, the tag updates the open GUIDailyReward only if that
                    // screen's token equals the tag's token, so a snapshot meant for a closed or
                    // different screen is dropped.
                    if (data.func_74767_n("achievementProgress")) XFAchievements.receiveClient(mc.field_71439_g, data);
                    else if (data.func_74767_n("opening")) mc.func_147108_a(new GUIDailyReward(data));
                    else if (mc.field_71462_r instanceof GUIDailyReward && ((GUIDailyReward) mc.field_71462_r).token().equals(data.func_74779_i("token")))
                        ((GUIDailyReward) mc.field_71462_r).receive(data);
                }
            });
        }
    }
}
