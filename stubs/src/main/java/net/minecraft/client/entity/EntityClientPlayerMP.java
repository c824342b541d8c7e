// Stand-in for Minecraft 1.7.10's EntityClientPlayerMP: the client's player, one object with the 1.16 ClientPlayerEntity, with its movement input.
package net.minecraft.client.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.MovementInput;

public class EntityClientPlayerMP extends ClientPlayerEntity {
    /** movementInput */
    public final MovementInput field_71158_b = new MovementInput();

    /** playSound, 1.7.10: nothing is heard; the launcher shows which sound. */
    public void func_85030_a(String sound, float volume, float pitch) { host.Console.player(func_146103_bH().getName(), "(sound) " + sound); }

    public EntityClientPlayerMP(ClientWorld world, GameProfile profile, ServerPlayerEntity server) { super(world, profile, server); }
}
