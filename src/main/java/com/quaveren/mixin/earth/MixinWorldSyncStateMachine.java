/*
 * Reroutes two vanilla sendPacket calls inside Cubic Chunks' world sync state machine through the
 * earth height sync. One sits on the flush path and the other in the per-tile-entity step of cube
 * data sending. Each redirect replaces the call outright, so delivery then depends on
 * sendDescription.
 */
package com.quaveren.mixin.earth;

import com.cardinalstar.cubicchunks.server.WorldSyncStateMachine;
import com.quaveren.world.earth.network.XFEarthHeightSync;

import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.Packet;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WorldSyncStateMachine.class, remap = false)
public abstract class MixinWorldSyncStateMachine {

    /**
     * The method is a Cubic Chunks name and is not remapped. The target is remapped because
     * sendPacket is a vanilla method.
     */
    @Redirect(method = "flush()V",
        remap = false,
        require = 1, expect = 1, allow = 1,
        at = @At(value = "INVOKE",
            remap = true,
            target = "Lnet/minecraft/network/NetHandlerPlayServer;sendPacket(Lnet/minecraft/network/Packet;)V"))
    private void xf$flushDescription(NetHandlerPlayServer handler, Packet packet) {
        // The original sendPacket no longer runs here, so the packet reaches the client only if
        // sendDescription sends it.
        XFEarthHeightSync.sendDescription(handler, packet);
    }

    /**
     * Targets the sendCubeData lambda that takes a position and a tile entity. With require 1,
     * loading fails if it stops matching.
     */
    @Redirect(method = "lambda$sendCubeData$3(Lnet/minecraft/world/ChunkPosition;Lnet/minecraft/tileentity/TileEntity;)V",
        remap = false,
        require = 1, expect = 1, allow = 1,
        at = @At(value = "INVOKE",
            remap = true,
            target = "Lnet/minecraft/network/NetHandlerPlayServer;sendPacket(Lnet/minecraft/network/Packet;)V"))
    private void xf$cubeDescription(NetHandlerPlayServer handler, Packet packet) {
        XFEarthHeightSync.sendDescription(handler, packet);
    }
}
