/*
 * Lets the player pick one of three Earth map variants during world creation and writes the choice
 * back as the parent screen's generator options. The constructor reads the current options by
 * reflection, derives a pack id through PendingEarthWorldCreation and preselects the matching
 * variant. Variant buttons only change the selection and rebuild the buttons. Select writes
 * options for the two bundled variants and returns; Cancel returns without changing anything.
 * readOptions and writeOptions are also used by the create-world handler.
 */
package com.quaveren.client.earth;

import cpw.mods.fml.relauncher.ReflectionHelper;
import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiCreateWorld;
import net.minecraft.client.gui.GuiScreen;

@SideOnly(Side.CLIENT)
public final class GuiXFEarthCustomize extends GuiScreen {

    private final GuiCreateWorld parent;
    /**
     * The index order matches button ids 0 to 2 and the choices in title and in the description
     * text.
     */
    private final String[] ids = {"xf-earth-16k-clean", "xf-earth-16k-populated", "external"};
    /**
     * Stays 0 when the current pack id matches none of ids.
     */
    private int selected;

    public GuiXFEarthCustomize(GuiCreateWorld parent) {
        this.parent = parent;
        String current = PendingEarthWorldCreation.packId(readOptions(parent));
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(current)) {
                selected = i;
            }
        }
    }

    @Override
    public void func_73866_w_() {
        field_146292_n.clear();
        // Ids 10 and 11 lie outside 0 to 2, so the action handler can tell them from the variant
        // buttons.
        field_146292_n.add(new GuiButton(10, field_146294_l / 2 - 155, field_146295_m - 32, 150, 20, "Select"));
        field_146292_n.add(new GuiButton(11, field_146294_l / 2 + 5, field_146295_m - 32, 150, 20, "Cancel"));
        for (int i = 0; i < 3; i++) {
            field_146292_n.add(new GuiButton(i, field_146294_l / 2 - 155, 45 + i * 24, 310, 20, title(i)));
        }
    }

    @Override
    protected void func_146284_a(GuiButton b) {
        if (b.field_146127_k >= 0 && b.field_146127_k < 3) {
            selected = b.field_146127_k;
            // The titles mark the selected variant, so the buttons are made again.
            func_73866_w_();
            return;
        }
        if (b.field_146127_k == 10) {
            // Choosing the external variant (index 2) leaves the parent's options as they were.
            if (selected < 2) writeOptions(parent, PendingEarthWorldCreation.options(ids[selected]));
            field_146297_k.func_147108_a(parent);
        }
        if (b.field_146127_k == 11) field_146297_k.func_147108_a(parent);
    }

    private String title(int i) {
        String n = i == 0
            ? "Earth 1:16000 — Clean"
            : i == 1
            ? "Earth 1:16000 — Populated"
            : "External Earth Map Pack";
        // For example, with selected 1, button 1 reads "> Earth 1:16000 — Populated".
        return (i == selected ? "> " : "") + n;
    }

    @Override
    public void func_73863_a(int mx, int my, float tick) {
        func_146276_q_();
        func_73732_a(field_146289_q, "Select an Earth map variant", field_146294_l / 2, 18, 0xffffff);
        String[] lines = selected == 0
            ? new String[] {
                "Scale 1:16000 | 2688 x 1344 | clean-pregenerated",
                "Lightweight Earth map with solid underground stone and no Minecraft population.",
                "Recommended for Xenofactions custom stone-drop systems." }
            : selected == 1
            ? new String[] {
                "Scale 1:16000 | 2688 x 1344 | already populated | HEAVIER",
                "Modpack-dependent: ores, pools, deposits and compatible mod plants.",
                "Requires every content mod used when the template was created." }
            : new String[] {
                "Local/external .xfmap under xenofactions/earthmaps",
                "Intended for future large packs such as Earth 1:1000.",
                "No automatic Internet download is performed." };
        int y = 130;
        for (String s : lines) {
            func_73732_a(field_146289_q, s, field_146294_l / 2, y, 0xdddddd);
            y += 13;
        }
        // Pack import commands are shown only for the two bundled variants.
        if (selected < 2) {
            func_73732_a(field_146289_q, "Terrain pack only; acquire/export OSM externally. No download.", field_146294_l / 2, y, 0xdddddd);
            func_73732_a(field_146289_q, "/xc earth geo import <id>, then /xc earth geo select <id>", field_146294_l / 2, y + 13, 0xdddddd);
        }
        super.func_73863_a(mx, my, tick);
    }

    /**
     * Returns an empty string if reflection fails, and the constructor passes that to packId as
     * is.
     */
    static String readOptions(GuiCreateWorld g) {
        try {
            return (String) ReflectionHelper.getPrivateValue(GuiCreateWorld.class, g, "field_146334_a");
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Unlike readOptions, a failure here throws, so a lost selection does not go unnoticed.
     */
    static void writeOptions(GuiCreateWorld g, String v) {
        try {
            ReflectionHelper.setPrivateValue(GuiCreateWorld.class, g, v, "field_146334_a");
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot set Forge 1.7.10 generator options field field_146334_a", exception);
        }
    }
}
