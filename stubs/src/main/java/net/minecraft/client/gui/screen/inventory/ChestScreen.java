// Stand-in for Minecraft 1.16's ChestScreen: the screen of a chest's menu.
package net.minecraft.client.gui.screen.inventory;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.util.text.ITextComponent;

/**
 * Draws nothing; Minecraft's ChestScreen sizes itself to the chest's rows.
 */
public class ChestScreen extends ContainerScreen<Container> {
    public ChestScreen(Container container, PlayerInventory inventory, ITextComponent title) { super(container, inventory, title); }

    @Override protected void func_230450_a_(MatrixStack matrix, float partialTicks, int mouseX, int mouseY) {}
}
