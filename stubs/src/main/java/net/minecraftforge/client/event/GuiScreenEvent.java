// Stand-in for Forge 1.7.10's GuiScreenEvent: a screen's button press, posted on the Forge bus before the screen handles it; cancelling it stops the press.
package net.minecraftforge.client.event;

import java.util.List;

import cpw.mods.fml.common.eventhandler.Event;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraftforge.eventbus.api.Cancelable;

public class GuiScreenEvent extends Event {
    public final GuiScreen gui;

    public GuiScreenEvent(GuiScreen gui) { this.gui = gui; }

    public static class ActionPerformedEvent extends GuiScreenEvent {
        public final GuiButton button;
        @SuppressWarnings("rawtypes") public final List buttonList;

        @SuppressWarnings("rawtypes") public ActionPerformedEvent(GuiScreen gui, GuiButton button, List buttonList) { super(gui); this.button = button; this.buttonList = buttonList; }

        @Cancelable
        public static class Pre extends ActionPerformedEvent {
            @SuppressWarnings("rawtypes") public Pre(GuiScreen gui, GuiButton button, List buttonList) { super(gui, button, buttonList); }
        }
    }
}
