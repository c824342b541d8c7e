// Stand-in for Minecraft 1.7.10's C01PacketChatMessage: a chat line or a command typed by the player.
package net.minecraft.network.play.client;

public class C01PacketChatMessage {
    private final String message;

    public C01PacketChatMessage(String message) { this.message = message; }

    /** getMessage */
    public String func_149439_c() { return message; }
}
