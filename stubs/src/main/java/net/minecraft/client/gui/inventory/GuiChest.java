// Stand-in for Minecraft 1.7.10's GuiChest: the chest screen, titled with the chest inventory's name.
package net.minecraft.client.gui.inventory;

import net.minecraft.inventory.ContainerChest;
import net.minecraft.inventory.IInventory;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class GuiChest extends GuiContainer {
    private final IInventory chest;

    public GuiChest(IInventory player, IInventory chest) { super(new ContainerChest(player, chest)); this.chest = chest; }

    @Override public ITextComponent func_231171_q_() {
        return chest.func_145818_k_() ? new StringTextComponent(chest.func_145825_b()) : new TranslationTextComponent(chest.func_145825_b());
    }

    /** The chest's background; this host draws no screens. */
    @Override protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {}
}
