// Stand-in for Minecraft 1.7.10's GuiContainer: a screen over a container; closing it closes the container on the server.
package net.minecraft.client.gui.inventory;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.inventory.Container;

public abstract class GuiContainer extends GuiScreen {
    /** inventorySlots */
    public Container field_147002_h;

    public GuiContainer(Container container) { field_147002_h = container; }

    /** drawGuiContainerBackgroundLayer */
    protected abstract void func_146976_a(float partialTicks, int mouseX, int mouseY);

    @Override public void func_231175_as__() { field_230706_i_.field_71439_g.func_71053_j(); }
}
