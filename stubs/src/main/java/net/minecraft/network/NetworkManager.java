// Stand-in for Minecraft's NetworkManager: the integrated connection, never read by the code.
package net.minecraft.network;

public class NetworkManager {
}
