// Stand-in for Minecraft 1.16's ContainerScreen: the screen of an open menu.
package net.minecraft.client.gui.screen.inventory;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.util.text.ITextComponent;

/**
 * Render only calls the background layer, then the foreground layer; Minecraft 1.16's also draws
 * the slots, their items and the hovered slot's highlight and tooltip.
 */
public abstract class ContainerScreen<T extends Container> extends Screen {
    protected final T field_147002_h;
    protected final PlayerInventory field_213127_e;
    protected int field_146999_f = 176;
    protected int field_147000_g = 166;
    protected int field_147003_i;
    protected int field_147009_r;

    public ContainerScreen(T container, PlayerInventory inventory, ITextComponent title) { super(title); field_147002_h = container; field_213127_e = inventory; }

    public T func_212873_a_() { return field_147002_h; }

    @Override protected void func_231160_c_() {
        field_147003_i = (field_230708_k_ - field_146999_f) / 2;
        field_147009_r = (field_230709_l_ - field_147000_g) / 2;
    }
    /** drawGuiContainerBackgroundLayer */
    protected abstract void func_230450_a_(MatrixStack matrix, float partialTicks, int mouseX, int mouseY);
    /** drawGuiContainerForegroundLayer */
    protected void func_230451_b_(MatrixStack matrix, int mouseX, int mouseY) {}
    @Override public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {
        func_230450_a_(matrix, partialTicks, mouseX, mouseY);
        func_230451_b_(matrix, mouseX, mouseY);
    }
    /** onClose: the menu closes with the screen. */
    @Override public void func_231175_as__() { field_230706_i_.field_71439_g.func_71053_j(); }
}
