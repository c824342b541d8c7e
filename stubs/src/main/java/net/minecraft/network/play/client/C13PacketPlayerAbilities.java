// Stand-in for Minecraft 1.7.10's C13PacketPlayerAbilities: the player's abilities (flying) changed by the player.
package net.minecraft.network.play.client;

public class C13PacketPlayerAbilities {
}
