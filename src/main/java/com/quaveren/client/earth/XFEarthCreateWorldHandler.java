/*
 * Intercepts the create-world button (id 0) when the selected world type is the registered Earth
 * type, cancels normal creation and opens the install screen instead. The form's state is copied
 * by reflection into a PendingEarthWorldCreation, including the generator options from which the
 * pack id is derived. Other screens, buttons and world types pass through untouched, and so does
 * everything when no Earth type is registered.
 */
package com.quaveren.client.earth;

import com.quaveren.world.earth.XFEarthRegistry;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.relauncher.ReflectionHelper;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiCreateWorld;
import net.minecraft.client.gui.GuiTextField;
import net.minecraft.world.WorldType;
import net.minecraftforge.client.event.GuiScreenEvent;

@SideOnly(Side.CLIENT)
public final class XFEarthCreateWorldHandler {

    @SubscribeEvent
    public void beforeCreate(GuiScreenEvent.ActionPerformedEvent.Pre e) {
        if (!(e.gui instanceof GuiCreateWorld) || e.button.field_146127_k != 0 || XFEarthRegistry.get() == null) return;

        GuiCreateWorld g = (GuiCreateWorld) e.gui;
        int selected = get(g, Integer.class, "selectedIndex", "field_146331_K");
        // The index is range-checked before the array is used, and the identity comparison matches
        // only the registered instance.
        if (selected < 0 || selected >= WorldType.field_77139_a.length || WorldType.field_77139_a[selected] != XFEarthRegistry.get()) return;

        // Cancelling the Pre event stops the default world creation.
        e.setCanceled(true);
        PendingEarthWorldCreation pending = new PendingEarthWorldCreation();
        pending.displayName = text(get(g, GuiTextField.class, "textboxWorldName", "field_146333_g"));
        pending.seedText = text(get(g, GuiTextField.class, "textboxSeed", "field_146335_h"));
        pending.folderName = get(g, String.class, "folderName", "field_146336_i");
        pending.gameMode = get(g, String.class, "gameMode", "field_146342_r");
        pending.structures = get(g, Boolean.class, "generateStructures", "field_146341_s").booleanValue();
        pending.commands = get(g, Boolean.class, "commandsAllowed", "field_146340_t").booleanValue();
        pending.bonusChest = get(g, Boolean.class, "bonusChestEnabled", "field_146338_v").booleanValue();
        pending.hardcore = get(g, Boolean.class, "hardCoreMode", "field_146337_w").booleanValue();
        pending.generatorOptions = GuiXFEarthCustomize.readOptions(g);
        pending.packId = PendingEarthWorldCreation.packId(pending.generatorOptions);
        Minecraft.func_71410_x().func_147108_a(new GuiXFEarthInstall(g, pending));
    }

    /**
     * A missing text field yields an empty string instead of null.
     */
    private static String text(GuiTextField f) {
        return f == null ? "" : f.func_146179_b();
    }

    private static <T> T get(GuiCreateWorld g, Class<T> type, String mcp, String srg) {
        try {
            return (T) ReflectionHelper.getPrivateValue(GuiCreateWorld.class, g, mcp, srg);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read Forge 1.7.10 GuiCreateWorld field " + mcp + "/" + srg, e);
        }
    }
}
