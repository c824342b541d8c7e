// Stand-in for Minecraft 1.16's Widget: a labelled area of a screen.
package net.minecraft.client.gui.widget;

import net.minecraft.client.gui.AbstractGui;
import net.minecraft.util.text.ITextComponent;

/**
 * Has no drawing or click handling, unlike Minecraft 1.16's Widget.
 */
public abstract class Widget extends AbstractGui {
    public int field_230690_l_, field_230691_m_;
    protected int field_230688_j_, field_230689_k_;
    public boolean field_230693_o_ = true;
    private final ITextComponent message;

    public Widget(int x, int y, int width, int height, ITextComponent message) { field_230690_l_ = x; field_230691_m_ = y; field_230688_j_ = width; field_230689_k_ = height; this.message = message; }

    /** getMessage */
    public ITextComponent func_230458_i_() { return message; }
}
