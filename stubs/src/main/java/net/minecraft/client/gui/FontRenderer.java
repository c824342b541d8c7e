// Stand-in for Minecraft's FontRenderer: six pixels a character; nothing is drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.util.text.ITextComponent;

public class FontRenderer {
    /** The text drawn since the last clear, so the launcher can show what a screen says. */
    public final java.util.List<String> drawn = new java.util.ArrayList<>();

    /** getStringWidth */
    public int func_78256_a(String text) { return text.length() * 6; }
    /** trimStringToWidth */
    public String func_238412_a_(String text, int width) { return text.length() * 6 <= width ? text : text.substring(0, Math.max(0, width / 6)); }
    /** trimStringToWidth, 1.7.10 */
    public String func_78269_a(String text, int width) { return func_238412_a_(text, width); }
    /** drawString, 1.7.10 */
    public int func_78276_b(String text, int x, int y, int color) { drawn.add(text); return x + func_78256_a(text); }
    /** drawString */
    public int func_238421_b_(MatrixStack matrix, String text, float x, float y, int color) { drawn.add(text); return (int) x + func_78256_a(text); }
    /** drawText */
    public int func_243248_b(MatrixStack matrix, ITextComponent text, float x, float y, int color) { return func_238421_b_(matrix, text.getString(), x, y, color); }
}
