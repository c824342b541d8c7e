// Stand-in for Minecraft 1.7.10's IReloadableResourceManager: resources that tell their listeners when they are (re)loaded.
package net.minecraft.client.resources;

public interface IReloadableResourceManager extends IResourceManager {
    /** registerReloadListener */
    void func_110542_a(IResourceManagerReloadListener listener);
}
