/*
 * Hooks the server-side play network handler so that chat, creative-inventory and ability packets
 * each mark the sending player as active. It also lets the chat reward service swallow a chat
 * message before vanilla handles it. Priority 2000 orders this mixin against others that target
 * the same class.
 */
package com.quaveren.mixin;

import com.quaveren.main.PlayerActivityTracker;
import com.quaveren.rewards.ChatRewardService;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.play.client.C01PacketChatMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = NetHandlerPlayServer.class, priority = 2000)
public abstract class MixinChatRewards {

    /**
     * Shadow of the handler's own player field, the server-side player of this connection.
     */
    @Shadow public net.minecraft.entity.player.EntityPlayerMP field_147369_b;

    @Inject(method = "processChatMessage(Lnet/minecraft/network/play/client/C01PacketChatMessage;)V",
            at = @At("HEAD"), cancellable = true, require = 1, expect = 1, allow = 1)
    private void xf$rewardPhrase(C01PacketChatMessage packet, CallbackInfo ci) {
        PlayerActivityTracker.signal(this.field_147369_b);
        // Activity is signalled first, so it still counts when the message is intercepted. A true
        // result from intercept cancels at HEAD, so vanilla never processes the message.
        if (ChatRewardService.intercept(this.field_147369_b, packet.func_149439_c())) {
            ci.cancel();
        }
    }

    /**
     * One handler is injected into two methods, and require/allow of 2 fail loading unless both
     * match. It takes only CallbackInfo because the two packet types differ.
     */
    @Inject(method = {
            "processCreativeInventoryAction(Lnet/minecraft/network/play/client/C10PacketCreativeInventoryAction;)V",
            "processPlayerAbilities(Lnet/minecraft/network/play/client/C13PacketPlayerAbilities;)V"
    }, at = @At("HEAD"), require = 2, expect = 2, allow = 2)
    private void xf$additionalActivity(CallbackInfo ci) {
        PlayerActivityTracker.signal(this.field_147369_b);
    }
}
