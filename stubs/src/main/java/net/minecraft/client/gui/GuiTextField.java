// Stand-in for Minecraft 1.7.10's GuiTextField: an editable line of text with focus, a length limit and the editing keys; drawing shows it in the launcher's screen text.
package net.minecraft.client.gui;

import net.minecraft.util.ChatAllowedCharacters;

public class GuiTextField {
    private final FontRenderer font;
    /** xPosition, yPosition, width, height */
    public int field_146209_f, field_146210_g, field_146218_h, field_146219_i;
    private String text = "";
    private int maxLength = 32;
    private boolean focused, enabled = true, visible = true;

    public GuiTextField(FontRenderer font, int x, int y, int width, int height) { this.font = font; field_146209_f = x; field_146210_g = y; field_146218_h = width; field_146219_i = height; }

    /** getText, setText (cut to the limit) */
    public String func_146179_b() { return text; }
    public void func_146180_a(String value) { text = value.length() > maxLength ? value.substring(0, maxLength) : value; }
    /** setMaxStringLength, getMaxStringLength */
    public void func_146203_f(int length) { maxLength = length; if (text.length() > length) text = text.substring(0, length); }
    public int func_146208_g() { return maxLength; }
    /** setFocused, isFocused, setEnabled, setVisible, getVisible */
    public void func_146195_b(boolean value) { focused = value; }
    public boolean func_146206_l() { return focused; }
    public void func_146184_c(boolean value) { enabled = value; }
    public void func_146189_e(boolean value) { visible = value; }
    public boolean func_146176_q() { return visible; }
    /** updateCursorCounter */
    public void func_146178_a() {}
    /** mouseClicked: a click inside focuses, outside unfocuses. */
    public void func_146192_a(int x, int y, int button) {
        focused = visible && x >= field_146209_f && x < field_146209_f + field_146218_h && y >= field_146210_g && y < field_146210_g + field_146219_i;
    }
    /** textboxKeyTyped: backspace (14) deletes the last character, allowed characters are added; true when the field took the key. */
    public boolean func_146201_a(char typed, int keyCode) {
        if (!focused) return false;
        if (keyCode == 14) { if (enabled && !text.isEmpty()) text = text.substring(0, text.length() - 1); return true; }
        if (!ChatAllowedCharacters.func_71566_a(typed)) return false;
        if (enabled && text.length() < maxLength) text += typed;
        return true;
    }
    /** drawTextBox: the launcher shows the field's text and where it is. */
    public void func_146194_f() { if (visible) font.drawn.add("[" + text + "]" + (focused ? " (focused)" : "") + " field @" + field_146209_f + "," + field_146210_g); }
}
