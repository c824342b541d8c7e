// Stand-in for Minecraft 1.7.10's C10PacketCreativeInventoryAction: a creative-mode inventory change by the player.
package net.minecraft.network.play.client;

public class C10PacketCreativeInventoryAction {
}
