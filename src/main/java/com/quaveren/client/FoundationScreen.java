/*
 * Draws the foundation editor menu as a 360 by 190 panel showing snapshot strings: map, dimension,
 * saved bounds and points A and B. It also shows a fixed warning line. Its three buttons send
 * action codes 1, 2 and 3 through FoundationNetwork.action, together with the menu id and the
 * snapshot's "token" string.
 */
package com.quaveren.client;

import com.quaveren.inventory.FoundationContainer;
import com.quaveren.network.FoundationNetwork;
import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.inventory.ContainerScreen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;

public final class FoundationScreen extends ContainerScreen<FoundationContainer> {
    public FoundationScreen(FoundationContainer container,PlayerInventory inventory,ITextComponent title){super(container,inventory,title);field_146999_f=360;field_147000_g=190;}

    /**
     * Action codes are 1 for "Use wand", 2 for "Save bounds" and 3 for "Cancel selection". The
     * buttons start at x 12, 120 and 228 with widths 100, 100 and 120, leaving 8-pixel gaps. The
     * last button ends at 348, 12 pixels from the right edge.
     */
    @Override protected void func_231160_c_(){super.func_231160_c_();func_230480_a_(new Button(field_147003_i+12,field_147009_r+151,100,20,new StringTextComponent("Use wand"),button->action(1)));func_230480_a_(new Button(field_147003_i+120,field_147009_r+151,100,20,new StringTextComponent("Save bounds"),button->action(2)));func_230480_a_(new Button(field_147003_i+228,field_147009_r+151,120,20,new StringTextComponent("Cancel selection"),button->action(3)));}
    /**
     * The token is read from the snapshot at click time, so a click sends whatever token the
     * latest received snapshot holds.
     */
    private void action(int action){FoundationNetwork.action(field_147002_h.field_75152_c,field_147002_h.snapshot().func_74779_i("token"),action);}
    @Override protected void func_230450_a_(MatrixStack matrix,float partialTicks,int mouseX,int mouseY){func_238467_a_(matrix,field_147003_i,field_147009_r,field_147003_i+field_146999_f,field_147009_r+field_147000_g,0xee20242b);}

    /**
     * The snapshot is fetched once per draw, so all five lines come from the same data.
     */
    @Override protected void func_230451_b_(MatrixStack matrix,int mouseX,int mouseY){CompoundNBT snapshot=field_147002_h.snapshot();field_230712_o_.func_243248_b(matrix,field_230704_d_,12.0F,10.0F,0xffffff);drawLine(matrix,"Map: "+snapshot.func_74779_i("map"),33);drawLine(matrix,"Dimension: "+snapshot.func_74779_i("dimension"),49);drawLine(matrix,"Saved: "+snapshot.func_74779_i("bounds"),65);drawLine(matrix,"Point A: "+snapshot.func_74779_i("a"),85);drawLine(matrix,"Point B: "+snapshot.func_74779_i("b"),101);field_230712_o_.func_238421_b_(matrix,"Foundation build: match gameplay is not ported.",12.0F,123.0F,0xe8b56a);}
    /**
     * The width limit is 360 - 24 = 336, matching the 12-pixel left margin.
     */
    private void drawLine(MatrixStack matrix,String value,int y){field_230712_o_.func_238421_b_(matrix,field_230712_o_.func_238412_a_(value,field_146999_f-24),12.0F,y,0xdddddd);}
    @Override public void func_230430_a_(MatrixStack matrix,int mouseX,int mouseY,float partialTicks){func_230446_a_(matrix);super.func_230430_a_(matrix,mouseX,mouseY,partialTicks);}
}
