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
    /** drawString */
    public int func_238421_b_(MatrixStack matrix, String text, float x, float y, int color) { drawn.add(text); return (int) x + func_78256_a(text); }
    /** drawText */
    public int func_243248_b(MatrixStack matrix, ITextComponent text, float x, float y, int color) { return func_238421_b_(matrix, text.getString(), x, y, color); }

    // Minecraft 1.7.10's members: the text is kept with where it was drawn.
    /** drawString */
    public int func_78276_b(String text, int x, int y, int color) { drawn.add(text + "  @" + x + "," + y); return x + func_78256_a(text); }
    /** drawStringWithShadow */
    public int func_78261_a(String text, int x, int y, int color) { return func_78276_b(text, x, y, color); }
    /** drawSplitString */
    public void func_78279_b(String text, int x, int y, int width, int color) { for (String line : func_78271_c(text, width)) { func_78276_b(line, x, y, color); y += 9; } }
    /** trimStringToWidth */
    public String func_78269_a(String text, int width) { return func_238412_a_(text, width); }
    /** listFormattedStringToWidth: the text wrapped at spaces (and at newlines) to lines no wider than width. */
    public java.util.List<String> func_78271_c(String text, int width) {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                if (line.length() > 0 && func_78256_a(line + " " + word) > width) { lines.add(line.toString()); line.setLength(0); }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
