/*
 * Turns server border packets into client feedback: a fading banner with a sound and coloured
 * particles traced along border segments. The receive method accepts a packet only when the
 * packet's dimension matches the current world. It can store a popup that expires 5000 ms later,
 * and it spawns particles unless the key toggle has switched them off. The tick handler and the
 * receive method both drop the stored popup when the client world object changes, so a banner
 * never carries across worlds. The overlay handler draws the stored popup's flag and text, fading
 * them out during the last second before expiry.
 */
package com.quaveren.client;

import com.quaveren.main.Xenofactions;
import com.quaveren.network.FoundationNetwork;
import com.mojang.blaze3d.matrix.MatrixStack;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.particles.ParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.gen.Heightmap;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="hfr",value=Dist.CLIENT)
public final class ClientBorderFeedback {
    /**
     * This is the last client world seen, and the popup stored here belongs to it. The receive
     * method also samples particle heights and random values from this world.
     */
    private static ClientWorld world;
    private static FoundationNetwork.Border popup;
    /**
     * Holds a wall-clock time in milliseconds, compared against System.currentTimeMillis() in the
     * render method.
     */
    private static long expires;
    /**
     * Starts on and is flipped by the border key handler in ClientLifecycle.
     */
    private static boolean particles=true;
    public static void toggleParticles(){particles=!particles;}
    public static boolean particles(){return particles;}

    public static void receive(FoundationNetwork.Border packet){
        Minecraft client=Minecraft.func_71410_x();
        // The packet is dropped when there is no world or player, or when its dimension location
        // differs from the current world's dimension.
        if(client.field_71441_e==null||client.field_71439_g==null||!client.field_71441_e.func_234923_W_().func_240901_a_().equals(packet.dimension))return;
        if(world!=client.field_71441_e){world=client.field_71441_e;popup=null;}
        // A new popup replaces any earlier one and restarts the five-second timer. The banner and
        // sound still happen when particles are off.
        if(packet.popup){popup=packet;expires=System.currentTimeMillis()+5000L;client.field_71439_g.func_184185_a(Xenofactions.BORDER_SOUND.get(),.5f,1f);}
        if(!particles)return;
        // each segment is five ints: x1, z1, x2, z2, color
        for(int i=0;i<packet.segments.length;i+=5){
            int ax=packet.segments[i],az=packet.segments[i+1],bx=packet.segments[i+2],bz=packet.segments[i+3],color=packet.segments[i+4];
            // The sample count is ceil(longest axis span / 6), clamped to 1 to 16. For example, a
            // 40-block straight segment gives ceil(6.67) = 7 samples, and a 200-block segment caps
            // at 16. A zero-length segment still gets 1 sample. The long casts keep the
            // subtraction from overflowing int.
            int samples=Math.max(1,Math.min(16,(int)Math.ceil((double)Math.max(Math.abs((long)bx-ax),Math.abs((long)bz-az))/6d)));
            // Each sample is jittered randomly within its own 1/samples slice of the segment.
            // Shifting z by 0.01 makes a point lying exactly on a block edge fall into the lower
            // block. Positions the world check rejects are skipped. The particle sits 0.25 above
            // the motion-blocking heightmap and is tinted with the segment's RGB values.
            for(int s=0;s<samples;s++){double t=(s+world.field_73012_v.nextDouble())/samples,x=ax+(double)((long)bx-ax)*t,z=az+(double)((long)bz-az)*t;BlockPos pos=new BlockPos(Math.floor(x),0,Math.floor(z-.01));if(!world.func_175667_e(pos))continue;double y=world.func_201676_a(Heightmap.Type.MOTION_BLOCKING,pos.func_177958_n(),pos.func_177952_p())+.25;Particle p=client.field_71452_i.func_199280_a(ParticleTypes.field_197629_v,x,y,z,0,.6+.4*world.field_73012_v.nextGaussian(),0);if(p!=null)p.func_70538_b(((color>>16)&255)/255f,((color>>8)&255)/255f,(color&255)/255f);}
        }
    }

    /**
     * Runs only in the END phase. It resets the popup on world change even when no packet arrives,
     * for example after leaving a world.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event){if(event.phase!=TickEvent.Phase.END)return;ClientWorld current=Minecraft.func_71410_x().field_71441_e;if(current!=world){world=current;popup=null;}}

    @SubscribeEvent @SuppressWarnings("deprecation") public static void render(RenderGameOverlayEvent.Post event){
        Minecraft client=Minecraft.func_71410_x();
        // The overlay is drawn only for the ALL element, with a stored popup and a player, and
        // only while the game-settings flag checked here is false.
        if(event.getType()!=RenderGameOverlayEvent.ElementType.ALL||popup==null||client.field_71439_g==null||client.field_71474_y.field_74319_N)return;
        long remaining=expires-System.currentTimeMillis();
        if(remaining<=0){popup=null;return;}
        // Alpha is full for the first four seconds and then falls linearly. For example, 500 ms
        // remaining gives 500 * 255 / 1000 = 127. Values of 10 or below are skipped, which happens
        // with less than about 43 ms left.
        int alpha=(int)Math.min(255,remaining*255/1000);
        if(alpha<=10)return;
        MatrixStack matrix=event.getMatrixStack();int center=client.func_228018_at_().func_198107_o()/2;
        RenderSystem.enableBlend();RenderSystem.defaultBlendFunc();RenderSystem.disableDepthTest();
        // The scale turns the 8 by 6 texture into 60 by 40 (8 * 7.5 and 6 * 6.67). Translating by
        // center - 30 centers it, and the flag ends at y 50, above the text at y 60 and 70.
        matrix.func_227860_a_();matrix.func_227861_a_(center-30,10,0);matrix.func_227862_a_(7.5f,6.6666665f,1f);
        // Non-negative patterns draw the tinted base flag and then a white overlay. A pattern of
        // -2 shows safezone, -3 shows warzone, and any other negative value shows wilderness.
        if(popup.pattern>=0){
            texture(client,matrix,NativeFlagRenderer.flagTexture(popup.pattern,false),popup.color,alpha);
            texture(client,matrix,NativeFlagRenderer.flagTexture(popup.pattern,true),0xffffff,alpha);
        }else{
            String special=popup.pattern==-2?"safezone":popup.pattern==-3?"warzone":"wilderness";
            texture(client,matrix,new ResourceLocation("hfr","textures/flags/special_"+special+".png"),0xffffff,alpha);
        }
        // Popping the matrix and resetting the colour keeps the text from being scaled or tinted
        // by the flag drawing.
        matrix.func_227865_b_();RenderSystem.color4f(1,1,1,1);
        // Underscores become spaces, and each line is centered by subtracting half its font width.
        String title=popup.title.replace('_',' '),name=popup.name.replace('_',' ');
        client.field_71466_p.func_238421_b_(matrix,title,center-client.field_71466_p.func_78256_a(title)/2f,60,popup.color|(alpha<<24));
        client.field_71466_p.func_238421_b_(matrix,name,center-client.field_71466_p.func_78256_a(name)/2f,70,popup.color|(alpha<<24));
        RenderSystem.enableDepthTest();RenderSystem.disableBlend();
    }

    /**
     * Binds the texture, tints it with the given RGB and an alpha of alpha/255, and blits the full
     * 8 by 6 image at the origin of the current matrix.
     */
    private static void texture(Minecraft client,MatrixStack matrix,ResourceLocation texture,int color,int alpha){client.func_110434_K().func_110577_a(texture);RenderSystem.color4f(((color>>16)&255)/255f,((color>>8)&255)/255f,(color&255)/255f,alpha/255f);AbstractGui.func_238463_a_(matrix,0,0,0f,0f,8,6,8,6);}
    private ClientBorderFeedback(){}
}
