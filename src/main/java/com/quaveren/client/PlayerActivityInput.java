/*
 * Watches local client input and asks the server to register player activity, sending at most one
 * PlayerActivityPacket per second. tick() runs the main check: if `connection` and `player` no
 * longer match what the client reports, it adopts the new pair, resets the throttle and the mouse
 * totals, and skips that tick. mouse() adds up scaled mouse movement and sets the shared `pending`
 * flag once either axis reaches 1.0. tick() also sets `pending` from movement and jump input. It
 * sends when `pending` is set and the one-second window has passed.
 */
package com.quaveren.client;

import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.client.PlayerActivityPacket;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.network.NetHandlerPlayClient;

/** Derives activity only from local client input and sends at most one packet per second. */
@SideOnly(Side.CLIENT)
public final class PlayerActivityInput {
    /**
     * The pair seen on the last tick. Any change to either one resets all throttle and accumulator
     * state.
     */
    private static NetHandlerPlayClient connection;
    private static EntityClientPlayerMP player;
    private static float mouseYaw;
    private static float mousePitch;
    private static long nextSend;
    private static boolean pending;

    private PlayerActivityInput() { }

    public static void tick() {
        Minecraft mc = Minecraft.func_71410_x();
        if(mc.field_71439_g == null || mc.field_71441_e == null || mc.func_147114_u() != connection ||
                mc.field_71439_g != player) {
            connection = mc.func_147114_u();
            player = mc.field_71439_g;
            nextSend = 0L;
            pending = false;
            mousePitch = mouseYaw = 0.0F;
            return;
        }
        // No input is counted while field_71462_r is non-null or field_71415_G is false.
        if(mc.field_71462_r != null || !mc.field_71415_G) return;
        EntityClientPlayerMP me = player;
        if(me.field_71158_b.field_78900_b != 0 || me.field_71158_b.field_78902_a != 0
                || me.field_71158_b.field_78901_c || me.field_71158_b.field_78899_d) pending = true;
        long now = System.nanoTime();
        if(pending && now >= nextSend) {
            pending = false;
            // The gap is one second in nanoseconds. Input that sets `pending` during the gap is
            // kept and sent on the first tick after the gap ends.
            nextSend = now + 1_000_000_000L;
            PacketDispatcher.wrapper.sendToServer(new PlayerActivityPacket());
        }
    }

    public static void mouse(int dx, int dy) {
        Minecraft mc = Minecraft.func_71410_x();
        if(mc.field_71439_g == null || mc.field_71441_e == null || mc.field_71462_r != null ||
                !mc.field_71415_G) return;
        // Example: with field_74341_c at 0.5, sens is 0.5 and scale is 0.125 * 8 * 0.15 = 0.15. A
        // dx of 7 then adds 1.05, which crosses the threshold below.
        float sens = mc.field_71474_y.field_74341_c * 0.6F + 0.2F;
        float scale = sens * sens * sens * 8.0F * 0.15F;
        mouseYaw += dx * scale;
        mousePitch += dy * scale;
        // Both totals are cleared together, so slow drift below 1.0 on either axis never counts as
        // activity.
        if(Math.abs(mouseYaw) >= 1.0F || Math.abs(mousePitch) >= 1.0F) {
            pending = true;
            mouseYaw = mousePitch = 0.0F;
        }
    }
}
