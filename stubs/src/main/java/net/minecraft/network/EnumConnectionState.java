// Stand-in for Minecraft 1.7.10's EnumConnectionState: the PLAY state's server-to-client packet ids, of the packets this host carries.
package net.minecraft.network;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.network.play.server.S35PacketUpdateTileEntity;

public enum EnumConnectionState {
    PLAY;

    private final BiMap<Integer, Class<? extends Packet>> clientbound = HashBiMap.create();

    EnumConnectionState() { clientbound.put(53, S35PacketUpdateTileEntity.class); }

    /** func_150755_b: the clientbound id to packet class map. */
    public BiMap<Integer, Class<? extends Packet>> func_150755_b() { return clientbound; }
}
