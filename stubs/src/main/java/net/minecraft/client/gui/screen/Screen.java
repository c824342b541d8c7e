// Stand-in for Minecraft 1.16's Screen: a title and buttons; nothing is drawn. It is a GuiScreen (the 1.7.10 name of the
// same place), which holds the members both generations share.
package net.minecraft.client.gui.screen;

import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.ITextComponent;

public abstract class Screen extends GuiScreen {
    protected Screen(ITextComponent title) { super(title); }

    @Override public List<Widget> buttons() { return field_230710_m_; }
    /** init */
    @Override protected void func_231160_c_() {}
    /** render */
    @Override public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {}
    /** onClose: Escape closes the screen. */
    @Override public void func_231175_as__() { field_230706_i_.func_147108_a(null); }
}
