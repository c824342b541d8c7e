// Stand-in for Minecraft 1.7.10's RenderBlocks: the block renderer's texture override; nothing is drawn.
package net.minecraft.client.renderer;

import net.minecraft.util.IIcon;

public class RenderBlocks {
    /** overrideBlockTexture */
    public IIcon field_147840_d;

    /** hasOverrideBlockTexture */
    public boolean func_147744_b() { return field_147840_d != null; }
}
