// Stand-in for Minecraft 1.7.10's GuiButton: a 1.16 button whose press is a click on it alone on the open 1.7.10 screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;

public class GuiButton extends Button {
    /** width, height */
    public int field_146120_f, field_146121_g;
    /** xPosition, yPosition */
    public int field_146128_h, field_146129_i;
    /** displayString */
    public String field_146126_j;
    /** id */
    public int field_146127_k;
    /** enabled, visible */
    public boolean field_146124_l = true, field_146125_m = true;

    public GuiButton(int id, int x, int y, String label) { this(id, x, y, 200, 20, label); }
    public GuiButton(int id, int x, int y, int width, int height, String label) {
        super(x, y, width, height, new StringTextComponent(label), b -> ((GuiButton) b).pressed());
        field_146127_k = id; field_146128_h = x; field_146129_i = y; field_146120_f = width; field_146121_g = height; field_146126_j = label;
    }

    /** The label as it is now. */
    @Override public net.minecraft.util.text.ITextComponent func_230458_i_() { return new StringTextComponent(field_146126_j); }

    private void pressed() {
        if (Minecraft.func_71410_x().field_71462_r instanceof GuiScreen) ((GuiScreen) Minecraft.func_71410_x().field_71462_r).press(this);
    }

    /** mousePressed: enabled, visible and under the point. */
    public boolean func_146116_c(Minecraft mc, int x, int y) {
        return field_146124_l && field_146125_m && x >= field_146128_h && y >= field_146129_i && x < field_146128_h + field_146120_f && y < field_146129_i + field_146121_g;
    }
    /** drawButton */
    public void func_146112_a(Minecraft mc, int x, int y) {}
}
