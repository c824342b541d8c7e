// Stand-in for Minecraft 1.16's Screen: a title and buttons; nothing is drawn.
package net.minecraft.client.gui.screen;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.ITextComponent;

public abstract class Screen extends AbstractGui {
    protected final ITextComponent field_230704_d_;
    protected Minecraft field_230706_i_;
    protected FontRenderer field_230712_o_;
    public int field_230708_k_, field_230709_l_;
    protected final List<Widget> field_230710_m_ = new ArrayList<>();

    protected Screen(ITextComponent title) { field_230704_d_ = title; }

    public ITextComponent func_231171_q_() { return field_230704_d_; }
    public List<Widget> buttons() { return field_230710_m_; }

    /** addButton */
    protected <T extends Widget> T func_230480_a_(T button) { field_230710_m_.add(button); return button; }
    /** init(Minecraft, width, height) */
    public final void func_231158_b_(Minecraft client, int width, int height) {
        field_230706_i_ = client; field_230712_o_ = client.field_71466_p; field_230708_k_ = width; field_230709_l_ = height;
        field_230710_m_.clear();
        func_231160_c_();
    }
    /** init */
    protected void func_231160_c_() {}
    /** render */
    public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partialTicks) {}
    /** renderBackground */
    public void func_230446_a_(MatrixStack matrix) {}
    /** onClose: Escape closes the screen. */
    public void func_231175_as__() { field_230706_i_.func_147108_a(null); }
}
