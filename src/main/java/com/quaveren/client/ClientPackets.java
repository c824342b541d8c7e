/*
 * Passes a snapshot packet to the player's open FoundationContainer.
 */
package com.quaveren.client;

import com.quaveren.inventory.FoundationContainer;
import com.quaveren.network.FoundationNetwork;

import net.minecraft.client.Minecraft;

public final class ClientPackets {
    public static void receive(FoundationNetwork.Snapshot packet){
        Minecraft client=Minecraft.func_71410_x();
        // Packets for a menu that is closed or has a different id are dropped.
        if(client.field_71439_g!=null&&client.field_71439_g.field_71070_bA instanceof FoundationContainer&&client.field_71439_g.field_71070_bA.field_75152_c==packet.container)((FoundationContainer)client.field_71439_g.field_71070_bA).receive(packet.data);
    }
    private ClientPackets(){}
}
