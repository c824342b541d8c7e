// Stand-in for Minecraft 1.7.10's IResourceManager: the client's resources (assets/<namespace>/<path> on the class path).
package net.minecraft.client.resources;

import java.io.IOException;

import net.minecraft.util.ResourceLocation;

public interface IResourceManager {
    /** getResource: FileNotFoundException when there is none. */
    IResource func_110536_a(ResourceLocation location) throws IOException;
}
