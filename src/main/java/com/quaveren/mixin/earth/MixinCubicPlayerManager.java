/*
 * Hooks Cubic Chunks' server player manager so the earth height sync can hold back a player's
 * subscription and is told when a player is removed. Both handlers pass the manager itself along
 * with the player.
 */
package com.quaveren.mixin.earth;

import com.cardinalstar.cubicchunks.server.CubicPlayerManager;
import com.quaveren.world.earth.network.XFEarthHeightSync;

import net.minecraft.entity.player.EntityPlayerMP;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CubicPlayerManager.class)
public abstract class MixinCubicPlayerManager {

    @Inject(method = "addPlayer(Lnet/minecraft/entity/player/EntityPlayerMP;)V",
            at = @At("HEAD"), cancellable = true, require = 1, expect = 1, allow = 1)
    private void xf$deferSubscription(EntityPlayerMP player, CallbackInfo ci) {
        // A true result means the sync deferred this player, so the original addPlayer body is
        // skipped.
        if (XFEarthHeightSync.deferSubscription(this, player)) {
            ci.cancel();
        }
    }

    /**
     * RETURN with require 2 needs two return points in removePlayer. The handler runs at whichever
     * return is reached.
     */
    @Inject(method = "removePlayer(Lnet/minecraft/entity/player/EntityPlayerMP;)V",
            at = @At("RETURN"), require = 2, expect = 2, allow = 2)
    private void xf$removed(EntityPlayerMP player, CallbackInfo ci) {
        XFEarthHeightSync.removed(this, player);
    }
}
