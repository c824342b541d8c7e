// Stand-in for Minecraft 1.7.10's GuiYesNo: two lines of text, Yes and No, the answer handed to the caller.
package net.minecraft.client.gui;

import net.minecraft.client.resources.I18n;

/**
 * Draws only the two centred lines, unlike Minecraft 1.7.10's GuiYesNo, which also draws the
 * dimmed background and its buttons.
 */
public class GuiYesNo extends GuiScreen {
    protected GuiYesNoCallback field_146355_a;
    private final String line1, line2;
    protected int field_146357_i;

    public GuiYesNo(GuiYesNoCallback parent, String line1, String line2, int id) { field_146355_a = parent; this.line1 = line1; this.line2 = line2; field_146357_i = id; }

    @SuppressWarnings("unchecked") @Override public void func_73866_w_() {
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 155, field_146295_m / 6 + 96, 150, 20, I18n.func_135052_a("gui.yes")));
        field_146292_n.add(new GuiButton(1, field_146294_l / 2 + 5, field_146295_m / 6 + 96, 150, 20, I18n.func_135052_a("gui.no")));
    }
    @Override protected void func_146284_a(GuiButton button) { field_146355_a.func_73878_a(button.field_146127_k == 0, field_146357_i); }
    @Override public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_73732_a(field_146289_q, line1, field_146294_l / 2, 70, 0xFFFFFF);
        func_73732_a(field_146289_q, line2, field_146294_l / 2, 90, 0xFFFFFF);
    }
}
