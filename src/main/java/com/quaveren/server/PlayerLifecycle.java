/*
 * Runs new-player PvP grace for one server. start creates a PlayerTimers store bound to that
 * server and logs the faction identity mode, and stop drops it. timers hands the store out only
 * for that server and throws otherwise; login, attack and toggle all go through it. Protection
 * starts off after every start and is enabled only by toggle, which also requires the config
 * option.
 */
package com.quaveren.server;

import com.quaveren.config.FoundationConfig;
import com.quaveren.data.PlayerTimers;
import com.quaveren.main.Xenofactions;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Util;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;

public final class PlayerLifecycle {
    private static MinecraftServer owner;
    private static PlayerTimers timers;
    /**
     * Runtime switch, separate from the config option; both must be on for grace to be granted or
     * enforced.
     */
    private static boolean enabled;

    public static boolean enabled() { return enabled; }

    public static PlayerTimers timers(MinecraftServer server) {
        // Also throws before start has finished and after stop, because timers is null then.
        if(server!=owner || timers==null) throw new IllegalStateException("Player timer data is unavailable; no faction mutation was authorized.");
        return timers;
    }

    @SubscribeEvent
    public void start(FMLServerStartedEvent event) {
        // Clearing first means that if the PlayerTimers constructor throws, timers stays null and
        // timers() refuses the old store.
        owner=event.getServer(); timers=null; enabled=false;
        timers=new PlayerTimers(owner);
        Xenofactions.LOGGER.info("Native Xenofactions faction identity mode: {}", FactionService.usesNames(owner)?"NAME":"UUID");
    }

    @SubscribeEvent public void stop(FMLServerStoppedEvent event) { owner=null; timers=null; enabled=false; }

    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if(!(event.getPlayer() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity player=(ServerPlayerEntity)event.getPlayer();
        try {
            FactionService.get(player.func_184102_h()).login(player);
            // Tells the store whether protection is active; the faction login before it runs
            // first, so a failure there skips the timer login.
            timers(player.func_184102_h()).login(player,enabled && FoundationConfig.PLAYER_PROTECTION.get());
        } catch(IllegalArgumentException|IllegalStateException invalid) {
            Xenofactions.LOGGER.error("Could not resolve Xenofactions player lifecycle for {}",player.func_110124_au(),invalid);
            player.func_145747_a(new StringTextComponent("Xenofactions could not resolve your saved state: "+invalid.getMessage()),Util.field_240973_b_);
        }
    }

    /** Cancels PvP while either player still has new-player grace. */
    @SubscribeEvent public void attack(LivingAttackEvent event) {
        // Returns early unless protection is on in both places and both the victim and the true
        // source of the damage are server players.
        if(!enabled || !FoundationConfig.PLAYER_PROTECTION.get() || !(event.getEntityLiving() instanceof ServerPlayerEntity)
                || !(event.getSource().func_76346_g() instanceof ServerPlayerEntity)) return;
        ServerPlayerEntity attacker=(ServerPlayerEntity)event.getSource().func_76346_g();
        ServerPlayerEntity victim=(ServerPlayerEntity)event.getEntityLiving();
        long now=System.currentTimeMillis();
        PlayerTimers data=timers(victim.func_184102_h());
        // Grace values are compared with the current millisecond time. If either player's value is
        // later than now, the hit is cancelled and the attacker is told why.
        if(data.grace(attacker.func_110124_au())>now || data.grace(victim.func_110124_au())>now) {
            event.setCanceled(true);
            attacker.func_145747_a(new StringTextComponent("PvP is blocked while either player has new-player grace."),Util.field_240973_b_);
        }
    }

    public static String toggle(MinecraftServer server) {
        // Called only for its check, so a wrong or stopped server throws before anything changes.
        timers(server);
        if(!FoundationConfig.PLAYER_PROTECTION.get()) throw new IllegalArgumentException("New-player protection is disabled in the config.");
        // The flip lives only in memory; start resets it to false.
        enabled=!enabled;
        return "New-player protection is now "+(enabled?"enabled":"disabled")+".";
    }
}
