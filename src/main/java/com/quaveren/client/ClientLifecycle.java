/*
 * Client setup for the mod. On the mod bus it registers two key bindings, binds renderers for the
 * officer chest, city and conquest tiles, and maps the editor and city menu types to their
 * screens. The nested Keys class listens on the default bus and polls those same key bindings at
 * the end of each client tick.
 */
package com.quaveren.client;

import com.quaveren.inventory.CityCenterContainer;
import com.quaveren.inventory.FoundationContainer;
import com.quaveren.main.Xenofactions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ScreenManager;
import net.minecraft.client.renderer.tileentity.ChestTileEntityRenderer;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid="hfr",bus=Mod.EventBusSubscriber.Bus.MOD,value=Dist.CLIENT)
public final class ClientLifecycle {
    /**
     * The editor key defaults to F10, and the border key below defaults to right Alt. Both sit in
     * the mod's own key category.
     */
    private static final KeyBinding EDITOR=new KeyBinding("key.hfr.admineditor",GLFW.GLFW_KEY_F10,"key.categories.hfr.xenofactions");
    private static final KeyBinding BORDERS=new KeyBinding("key.hfr.bordervisuals",GLFW.GLFW_KEY_RIGHT_ALT,"key.categories.hfr.xenofactions");

    @SubscribeEvent public static void setup(FMLClientSetupEvent event){
        ClientRegistry.registerKeyBinding(EDITOR);ClientRegistry.registerKeyBinding(BORDERS);
        ClientRegistry.bindTileEntityRenderer(Xenofactions.OFFICER_CHEST_TILE.get(),ChestTileEntityRenderer::new);
        // City and conquest tiles share NativeFlagRenderer, so both must provide the
        // FlagPresentation data it reads.
        ClientRegistry.bindTileEntityRenderer(Xenofactions.CITY_TILE.get(),dispatcher->new NativeFlagRenderer<>(dispatcher));ClientRegistry.bindTileEntityRenderer(Xenofactions.CONQUEST_TILE.get(),dispatcher->new NativeFlagRenderer<>(dispatcher));
        // Screen factories are registered inside enqueueWork so that they run on the main thread
        // after the parallel setup phase.
        event.enqueueWork(()->{
            ScreenManager.func_216911_a(Xenofactions.EDITOR.get(),(menu,inventory,title)->new FoundationScreen((FoundationContainer)menu,inventory,title));
            ScreenManager.func_216911_a(Xenofactions.CITY_MENU.get(),(menu,inventory,title)->new CityCenterScreen((CityCenterContainer)menu,inventory,title));
        });
    }

    /**
     * Lives on the default event bus rather than the mod bus because it handles client tick
     * events.
     */
    @Mod.EventBusSubscriber(modid="hfr",value=Dist.CLIENT) public static final class Keys{
        @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event){
            if(event.phase!=TickEvent.Phase.END)return;Minecraft client=Minecraft.func_71410_x();
            while(BORDERS.func_151468_f())ClientBorderFeedback.toggleParticles();
            // Each editor press closes an open FoundationScreen, or sends "/tdm editor gui" if no
            // screen is open. With any other screen open, or with no player, the press is ignored.
            while(EDITOR.func_151468_f()){
                if(client.field_71439_g==null)continue;
                if(client.field_71462_r instanceof FoundationScreen)client.field_71439_g.func_71053_j();
                else if(client.field_71462_r==null)client.field_71439_g.func_71165_d("/tdm editor gui");
            }
        }
    }
    private ClientLifecycle(){}
}
