// Stand-in for Minecraft 1.16's ClientPlayerEntity: the client's copy of its player.
package net.minecraft.client.entity.player;

import com.mojang.authlib.GameProfile;

import host.Console;
import net.minecraft.client.Minecraft;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.SoundEvent;

public class ClientPlayerEntity extends net.minecraft.entity.player.PlayerEntity {
    private final ServerPlayerEntity server;

    public ClientPlayerEntity(ClientWorld world, GameProfile profile, ServerPlayerEntity server) { super(world, profile); this.server = server; }

    /** sendChatMessage: a command when it starts with a slash, else chat. */
    public void func_71165_d(String message) {
        server.func_184102_h().execute(() -> server.func_184102_h().chat(server, message));
    }

    /** closeScreen: the screen closes here and the menu on the server. */
    @Override public void func_71053_j() {
        server.func_184102_h().execute(() -> { server.field_71070_bA.func_75134_a(server); server.field_71070_bA = server.field_71069_bz; ((net.minecraft.entity.player.EntityPlayerMP) server).func_71128_l(); });
        super.func_71053_j();
        Minecraft.func_71410_x().func_147108_a(null);
    }

    /** playSound: nothing is heard; the launcher shows which sound. */
    @Override public void func_184185_a(SoundEvent sound, float volume, float pitch) { Console.player(func_146103_bH().getName(), "(sound) " + sound.func_187503_a()); }
}
