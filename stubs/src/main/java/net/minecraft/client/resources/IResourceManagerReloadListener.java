// Stand-in for Minecraft 1.7.10's IResourceManagerReloadListener: told when the resources are (re)loaded.
package net.minecraft.client.resources;

public interface IResourceManagerReloadListener {
    /** onResourceManagerReload */
    void func_110549_a(IResourceManager manager);
}
