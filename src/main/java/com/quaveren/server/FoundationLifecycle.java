/*
 * Forge event handlers that keep editor sessions in step with the server. Every session is dropped
 * on server start, server stop and overworld unload. A single player's session is dropped on
 * login, logout, dimension change, death and respawn cloning, and sessions are ticked every 20
 * player ticks. Block clicks with the wand are cancelled at highest priority, and main-hand server
 * clicks are passed to EditorSessions.point as the first or second point. On cloning, the saved
 * editor context is copied into the new player's persistent data. Commands are registered here,
 * and server start logs how many factions and maps the saved data holds.
 */
package com.quaveren.server;

import com.quaveren.command.FoundationCommands;
import com.quaveren.data.FactionSavedData;
import com.quaveren.data.MapSavedData;
import com.quaveren.main.Xenofactions;

import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.Hand;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.event.server.FMLServerStartedEvent;
import net.minecraftforge.fml.event.server.FMLServerStoppedEvent;

public final class FoundationLifecycle {

    @SubscribeEvent
    public void commands(RegisterCommandsEvent event) {
        FoundationCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void start(FMLServerStartedEvent event) {
        // Clears before loading, so no session from an earlier run survives into this one.
        EditorSessions.clearAll();
        FactionSavedData factions=FactionSavedData.get(event.getServer());
        MapSavedData maps=MapSavedData.get(event.getServer());
        // Both counts are taken from the name lists of the saved data just obtained.
        Xenofactions.LOGGER.info("Xenofactions loaded {} factions and {} maps; native faction gameplay is available. Competitive matches and shops are not ported.",
                Integer.valueOf(factions.names().size()), Integer.valueOf(maps.names().size()));
    }

    @SubscribeEvent public void stop(FMLServerStoppedEvent event) { EditorSessions.clearAll(); }

    @SubscribeEvent
    public void unload(WorldEvent.Unload event) {
        // Server-side unloads of the overworld only; other dimensions unloading keep every
        // session.
        if(!event.getWorld().func_201670_d() && event.getWorld() instanceof ServerWorld
                && ((ServerWorld)event.getWorld()).func_234923_W_().equals(World.field_234918_g_)) {
            EditorSessions.clearAll();
        }
    }

    @SubscribeEvent public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if(event.getPlayer() instanceof ServerPlayerEntity) EditorSessions.clear((ServerPlayerEntity)event.getPlayer());
    }

    @SubscribeEvent public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if(event.getPlayer() instanceof ServerPlayerEntity) EditorSessions.clear((ServerPlayerEntity)event.getPlayer());
    }

    @SubscribeEvent public void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if(event.getPlayer() instanceof ServerPlayerEntity) EditorSessions.clear((ServerPlayerEntity)event.getPlayer());
    }

    @SubscribeEvent public void death(LivingDeathEvent event) {
        if(event.getEntityLiving() instanceof ServerPlayerEntity) {
            EditorSessions.clear((ServerPlayerEntity)event.getEntityLiving());
        }
    }

    @SubscribeEvent public void clone(PlayerEvent.Clone event) {
        // Reads the persisted compound of the old and new player; the context is copied only when
        // it is a compound tag (type 10).
        CompoundNBT old=event.getOriginal().getPersistentData().func_74775_l("PlayerPersisted");
        CompoundNBT target=event.getPlayer().getPersistentData().func_74775_l("PlayerPersisted");
        if(old.func_150297_b("xfAdminEditorContext",10)) {
            // Stores a copy, so the new player does not share a tag with the discarded player.
            target.func_218657_a("xfAdminEditorContext",old.func_74775_l("xfAdminEditorContext").func_74737_b());
        }
        // Writes the compound back so the new player's persistent data definitely holds it.
        event.getPlayer().getPersistentData().func_218657_a("PlayerPersisted",target);
        if(event.getOriginal() instanceof ServerPlayerEntity) EditorSessions.clear((ServerPlayerEntity)event.getOriginal());
    }

    /** Updates each server player's editor session once every 20 ticks. */
    @SubscribeEvent
    public void tick(TickEvent.PlayerTickEvent event) {
        // Only in the END phase and only when the tick counter is a multiple of 20; for example at
        // counts 20 and 40, but not at 21.
        if(event.phase==TickEvent.Phase.END && event.player instanceof ServerPlayerEntity
                && event.player.field_70173_aa%20==0) EditorSessions.tick((ServerPlayerEntity)event.player);
    }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public void left(PlayerInteractEvent.LeftClickBlock event) { click(event,true); }

    @SubscribeEvent(priority=EventPriority.HIGHEST)
    public void right(PlayerInteractEvent.RightClickBlock event) { click(event,false); }

    private void click(PlayerInteractEvent event,boolean first) {
        if(event.getItemStack().func_77973_b() != Xenofactions.WAND.get()) return;
        // Cancelled for every hand and side, so the wand never acts on the block; only main-hand
        // clicks on the server record a point.
        event.setCanceled(true);
        if(event.getPlayer() instanceof ServerPlayerEntity && event.getHand()==Hand.MAIN_HAND) {
            EditorSessions.point((ServerPlayerEntity)event.getPlayer(),event.getPos(),first);
        }
    }
}
