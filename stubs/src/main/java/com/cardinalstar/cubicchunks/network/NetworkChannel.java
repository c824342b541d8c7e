// Stand-in for Cubic Chunks' NetworkChannel (another mod): its channel to a player's client; a packet is written by its entry's
// encoder, read back and handled by the client's world.
package com.cardinalstar.cubicchunks.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayerMP;

public class NetworkChannel {
    public static final NetworkChannel INSTANCE = new NetworkChannel();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendToPlayer(CCPacket packet, EntityPlayerMP player) {
        CCPacketEncoder encoder = CCPacketEntry.values()[packet.getPacketID()].encoder;
        CCPacketBuffer bytes = new CCPacketBuffer(Unpooled.buffer());
        encoder.writePacket(bytes, packet);
        Minecraft mc = Minecraft.func_71410_x();
        mc.deliver(player, () -> {
            CCPacket received = encoder.readPacket(bytes);
            encoder.setINetHandler(mc.func_147114_u(), received);
            encoder.process(mc.field_71441_e, received);
        });
    }
}
