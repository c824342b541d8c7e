/*
 * Draws the city center menu as a fixed 330 by 185 panel that shows text values read from the
 * menu's snapshot. A boolean stored under "move" in that snapshot switches the panel into a
 * relocation mode, which changes both the buttons and the bottom hint line. The constructor sets
 * the two size fields, and the background method later uses them to fill the panel rectangle.
 */
package com.quaveren.client;

import com.quaveren.inventory.CityCenterContainer;
import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public final class CityCenterScreen extends ContainerScreen<CityCenterContainer> {
    public CityCenterScreen(CityCenterContainer menu, PlayerInventory inventory, ITextComponent title) {
        super(menu, inventory, title);
        field_146999_f = 330;
        field_147000_g = 185;
    }

    @Override protected void func_231160_c_() {
        super.func_231160_c_();
        // The "Begin move" button exists only while the move flag is set. It reports button id 0
        // together with this menu's id field.
        if (field_147002_h.snapshot.func_74767_n("move")) {
            func_230480_a_(new Button(field_147003_i + 12, field_147009_r + 150, 150, 20, new StringTextComponent("Begin move"),
                    b -> field_230706_i_.field_71442_b.func_78756_a(field_147002_h.field_75152_c, 0)));
        }
        // When the move flag is set this button is labelled "Cancel", otherwise "Close". Both
        // labels run the same call on the player.
        func_230480_a_(new Button(field_147003_i + 174, field_147009_r + 150, 140, 20,
                new StringTextComponent(field_147002_h.snapshot.func_74767_n("move") ? "Cancel" : "Close"),
                b -> field_230706_i_.field_71439_g.func_71053_j()));
    }

    @Override protected void func_230450_a_(MatrixStack matrix, float partial, int mouseX, int mouseY) {
        func_238467_a_(matrix, field_147003_i, field_147009_r, field_147003_i + field_146999_f, field_147009_r + field_147000_g, 0xee20242b);
    }

    @Override protected void func_230451_b_(MatrixStack matrix, int mouseX, int mouseY) {
        field_230712_o_.func_243248_b(matrix, field_230704_d_, 12.0F, 10.0F, 0xffffff);
        line(matrix, "City: " + field_147002_h.snapshot.func_74779_i("city"), 33);
        line(matrix, "Faction: " + field_147002_h.snapshot.func_74779_i("owner"), 49);
        line(matrix, "Level: " + field_147002_h.snapshot.func_74779_i("level"), 65);
        line(matrix, "Prestige: " + field_147002_h.snapshot.func_74760_g("prestige"), 81);
        line(matrix, "Generation / upkeep: " + field_147002_h.snapshot.func_74760_g("generation") + " / " + field_147002_h.snapshot.func_74760_g("upkeep"), 97);
        // The hint at y 122 leaves a gap below the value lines, which run from y 33 to y 97 in
        // steps of 16.
        line(matrix, field_147002_h.snapshot.func_74767_n("move") ? "Old city stays active until token placement." : "/c city upgrade | /c nameclaim <name>", 122);
    }

    /**
     * Text is fitted to the panel width minus 24, which is 306 for this 330-wide panel. That
     * leaves a 12-pixel margin on both sides of the x = 12 start.
     */
    private void line(MatrixStack matrix, String text, int y) {
        field_230712_o_.func_238421_b_(matrix, field_230712_o_.func_238412_a_(text, field_146999_f - 24), 12.0F, y, 0xdddddd);
    }

    @Override public void func_230430_a_(MatrixStack matrix, int mouseX, int mouseY, float partial) {
        // The backdrop call runs before the superclass render so that the slots and labels are
        // drawn over it.
        func_230446_a_(matrix);
        super.func_230430_a_(matrix, mouseX, mouseY, partial);
    }
}
