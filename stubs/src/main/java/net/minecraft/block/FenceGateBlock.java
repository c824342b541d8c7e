// Stand-in for Minecraft's FenceGateBlock: only its type is read (switch blocks).
package net.minecraft.block;

public class FenceGateBlock extends Block {
    public FenceGateBlock(AbstractBlock.Properties properties) { super(properties); }
}
