// Stand-in for Minecraft 1.7.10's ITextureObject: a texture the texture manager holds.
package net.minecraft.client.renderer.texture;

public interface ITextureObject {
}
