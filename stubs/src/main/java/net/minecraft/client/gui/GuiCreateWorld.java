// Stand-in for Minecraft 1.7.10's GuiCreateWorld, the title screen's "Create New World": the world name and seed fields, the game
// mode, the world type (cycled through the registered types), Customize (shown for a customizable type, which handles it) and
// Create, which launches the new save; the private fields keep their names, as mods read them by reflection.
package net.minecraft.client.gui;

import java.io.File;

import net.minecraft.world.WorldType;

public class GuiCreateWorld extends GuiScreen {
    private final GuiScreen field_146332_f;
    private GuiTextField field_146333_g, field_146335_h;
    private String field_146336_i = "World";
    private String field_146342_r = "survival";
    private boolean field_146341_s = true, field_146340_t, field_146338_v, field_146337_w;
    private int field_146331_K;
    /** generatorOptions */
    public String field_146334_a = "";

    public GuiCreateWorld(GuiScreen parent) { field_146332_f = parent; }

    @SuppressWarnings("unchecked")
    @Override
    public void func_73866_w_() {
        field_146292_n.add(new GuiButton(0, field_146294_l / 2 - 155, field_146295_m - 28, 150, 20, "Create New World"));
        field_146292_n.add(new GuiButton(1, field_146294_l / 2 + 5, field_146295_m - 28, 150, 20, "Cancel"));
        field_146292_n.add(new GuiButton(2, field_146294_l / 2 - 75, 115, 150, 20, "Game Mode: " + field_146342_r));
        field_146292_n.add(new GuiButton(5, field_146294_l / 2 + 5, 151, 150, 20, "World Type: " + WorldType.field_77139_a[field_146331_K].func_77127_a()));
        GuiButton customize = new GuiButton(8, field_146294_l / 2 + 5, 175, 150, 20, "Customize");
        customize.field_146125_m = WorldType.field_77139_a[field_146331_K].isCustomizable();
        field_146292_n.add(customize);
        if (field_146333_g == null) {
            field_146333_g = new GuiTextField(field_146289_q, field_146294_l / 2 - 100, 60, 200, 20);
            field_146333_g.func_146180_a("New World");
            field_146333_g.func_146195_b(true);
            field_146335_h = new GuiTextField(field_146289_q, field_146294_l / 2 - 100, 85, 200, 20);
            folder();
        }
    }

    @Override
    protected void func_73869_a(char typed, int keyCode) {
        if (field_146333_g.func_146206_l()) field_146333_g.func_146201_a(typed, keyCode);
        else field_146335_h.func_146201_a(typed, keyCode);
        folder();
        if (keyCode == 1) field_146297_k.func_147108_a(field_146332_f);
    }

    @Override
    protected void func_146284_a(GuiButton b) {
        if (b.field_146127_k == 1) field_146297_k.func_147108_a(field_146332_f);
        else if (b.field_146127_k == 2) {
            field_146342_r = field_146342_r.equals("survival") ? "hardcore" : field_146342_r.equals("hardcore") ? "creative" : "survival";
            field_146337_w = field_146342_r.equals("hardcore");
            func_231158_b_(field_146297_k, field_146294_l, field_146295_m);
        } else if (b.field_146127_k == 5) {
            do field_146331_K = (field_146331_K + 1) % WorldType.field_77139_a.length; while (WorldType.field_77139_a[field_146331_K] == null);
            func_231158_b_(field_146297_k, field_146294_l, field_146295_m);
        } else if (b.field_146127_k == 8) {
            WorldType.field_77139_a[field_146331_K].onCustomizeButton(field_146297_k, this);
        } else if (b.field_146127_k == 0) {
            field_146297_k.func_147108_a(null);
            field_146297_k.func_71371_a(field_146336_i, field_146333_g.func_146179_b().trim(), null);
        }
    }

    /** The save folder: the world name without the characters a file name can't hold, made unique with dashes. */
    private void folder() {
        field_146336_i = field_146333_g.func_146179_b().trim().replaceAll("[/\\n\\r\\t\\u0000\\f`?*\\\\<>|\":.]", "_");
        if (field_146336_i.isEmpty()) field_146336_i = "World";
        while (new File(new File(field_146297_k.field_71412_D, "saves"), field_146336_i).exists()) field_146336_i += "-";
    }

    @Override
    public void func_73863_a(int x, int y, float f) {
        func_73732_a(field_146289_q, "Create New World", field_146294_l / 2, 20, 0xFFFFFF);
        func_73731_b(field_146289_q, "World Name: " + field_146333_g.func_146179_b(), field_146294_l / 2 - 100, 47, 0xA0A0A0);
        func_73731_b(field_146289_q, "Seed: " + field_146335_h.func_146179_b(), field_146294_l / 2 - 100, 72, 0xA0A0A0);
    }
}
