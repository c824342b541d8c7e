// Stand-in for Minecraft 1.7.10's GuiChat: the chat line, opened with a text; Enter (keyCode 28) sends it and closes.
package net.minecraft.client.gui;

public class GuiChat extends GuiScreen {
    protected GuiTextField field_146415_a;
    private final String defaultText;

    public GuiChat() { this(""); }
    public GuiChat(String text) { defaultText = text; }

    @Override public void func_73866_w_() {
        field_146415_a = new GuiTextField(field_146289_q, 4, field_146295_m - 12, field_146294_l - 4, 12);
        field_146415_a.func_146203_f(100);
        field_146415_a.func_146195_b(true);
        field_146415_a.func_146180_a(defaultText);
    }
    /**
     * Only Escape, Enter and typing are handled here; Minecraft's chat also takes Tab completion
     * and Up/Down history.
     */
    @Override protected void func_73869_a(char typed, int keyCode) {
        if (keyCode == 1) field_146297_k.func_147108_a(null);
        else if (keyCode == 28 || keyCode == 156) { String text = field_146415_a.func_146179_b().trim(); if (!text.isEmpty()) field_146297_k.field_71439_g.func_71165_d(text); field_146297_k.func_147108_a(null); }
        else field_146415_a.func_146201_a(typed, keyCode);
    }
    @Override public void func_73863_a(int mouseX, int mouseY, float partialTicks) { field_146415_a.func_146194_f(); }
}
