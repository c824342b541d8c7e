/*
 * Renders city center and conquest tiles as an iron flagpole with a cloth flag beside it. The pole
 * uses the tile's light. The cloth is two quads: a base texture tinted with the tile's flag
 * colour, then an untinted overlay, both lit by the light sampled at the cloth's position.
 * flagTexture is also used by ClientBorderFeedback for its banner, so both show the same patterns.
 */
package com.quaveren.client;

import com.quaveren.tile.FlagPresentation;
import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.vertex.IVertexBuilder;

import net.minecraft.client.renderer.IRenderTypeBuffer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.WorldRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.tileentity.TileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ResourceLocation;

/** Native TESR target for city centers and conquest tiles. */
public final class NativeFlagRenderer<T extends TileEntity & FlagPresentation> extends TileEntityRenderer<T> {
    /**
     * Pattern numbers index this array and out-of-range values clamp to the ends. For example, 12
     * maps to "pc" and -1 maps to "tri". Indexes 0 and 1 both name "tri".
     */
    private static final String[] FLAGS={"tri","tri","vtri","bcross","wcross","julia","ussr","asterisk","pc"};
    public NativeFlagRenderer(TileEntityRendererDispatcher dispatcher){super(dispatcher);}

    @Override public void func_225616_a_(T tile,float partial,MatrixStack matrix,IRenderTypeBuffer buffers,int light,int overlay){
        pole(matrix,buffers,light);int pattern=Math.max(0,Math.min(FLAGS.length-1,tile.flagPattern()));
        // A flag height of 0 puts the cloth bottom at 0.3. A height of 1 puts it at 3.3, so the
        // 0.8-tall cloth tops out at 4.1, just under the pole top of 4.2.
        float y=.3f+tile.flagHeight()*3.0f;
        // Light is sampled one block along x and at floor(y + 0.4) up, near the middle of the
        // cloth. Without a world it falls back to the tile's own light.
        int clothLight=tile.func_145831_w()==null?light:WorldRenderer.func_228421_a_(tile.func_145831_w(),tile.func_174877_v().func_177982_a(1,(int)Math.floor(y+.4f),0));
        // The overlay sits at z 0.501, just in front of the base at 0.5, so the two layers do not
        // flicker against each other.
        draw(matrix,buffers,flagTexture(pattern,false),y,.5f,tile.flagColor(),clothLight);draw(matrix,buffers,flagTexture(pattern,true),y,.501f,0xffffff,clothLight);
    }
    static ResourceLocation flagTexture(int pattern,boolean overlay){return new ResourceLocation("hfr","textures/flags/flag_"+FLAGS[Math.max(0,Math.min(FLAGS.length-1,pattern))]+(overlay?"_overlay":"")+".png");}
    private static void pole(MatrixStack matrix,IRenderTypeBuffer buffers,int light){
        // Draws a 0.08-wide square column centered at 0.5 from height 0.25 to 4.2, with four side
        // faces and no end caps.
        IVertexBuilder v=buffers.getBuffer(RenderType.func_228638_b_(new ResourceLocation("minecraft","textures/block/iron_block.png")));float low=.46f,high=.54f,top=4.2f;
        vertex(v,matrix,low,.25f,low,0,1,0xffffff,light);vertex(v,matrix,high,.25f,low,1,1,0xffffff,light);vertex(v,matrix,high,top,low,1,0,0xffffff,light);vertex(v,matrix,low,top,low,0,0,0xffffff,light);
        vertex(v,matrix,high,.25f,high,0,1,0xffffff,light);vertex(v,matrix,low,.25f,high,1,1,0xffffff,light);vertex(v,matrix,low,top,high,1,0,0xffffff,light);vertex(v,matrix,high,top,high,0,0,0xffffff,light);
        vertex(v,matrix,low,.25f,high,0,1,0xffffff,light);vertex(v,matrix,low,.25f,low,1,1,0xffffff,light);vertex(v,matrix,low,top,low,1,0,0xffffff,light);vertex(v,matrix,low,top,high,0,0,0xffffff,light);
        vertex(v,matrix,high,.25f,low,0,1,0xffffff,light);vertex(v,matrix,high,.25f,high,1,1,0xffffff,light);vertex(v,matrix,high,top,high,1,0,0xffffff,light);vertex(v,matrix,high,top,low,0,0,0xffffff,light);
    }
    /**
     * Draws a single quad from x 0.5 to 1.8 and 0.8 tall. The v coordinate is 1 at the bottom so
     * the texture appears upright.
     */
    private void draw(MatrixStack matrix,IRenderTypeBuffer buffers,ResourceLocation texture,float y,float z,int color,int light){
        IVertexBuilder v=buffers.getBuffer(RenderType.func_228644_e_(texture));
        vertex(v,matrix,.5f,y,z,0,1,color,light);vertex(v,matrix,1.8f,y,z,1,1,color,light);vertex(v,matrix,1.8f,y+.8f,z,1,0,color,light);vertex(v,matrix,.5f,y+.8f,z,0,0,color,light);
    }
    /**
     * Each vertex is transformed by the current pose and given full alpha, the default overlay and
     * the passed light. Every face gets the same (0, 0, 1) normal.
     */
    private static void vertex(IVertexBuilder vertices,MatrixStack matrix,float x,float y,float z,float u,float v,int color,int light){vertices.func_227888_a_(matrix.func_227866_c_().func_227870_a_(),x,y,z).func_225586_a_(color>>16&255,color>>8&255,color&255,255).func_225583_a_(u,v).func_227891_b_(OverlayTexture.field_229196_a_).func_227886_a_(light).func_227887_a_(matrix.func_227866_c_().func_227872_b_(),0,0,1).func_181675_d();}
    /**
     * Answers true for every tile. The geometry drawn here reaches beyond the tile's own block, up
     * to 4.2 high and out to 1.8 along x.
     */
    @Override public boolean func_188185_a(T tile){return true;}
}
