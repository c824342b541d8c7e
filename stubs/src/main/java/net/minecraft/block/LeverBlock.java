// Stand-in for Minecraft's LeverBlock: only its type is read (switch blocks).
package net.minecraft.block;

public class LeverBlock extends Block {
    public LeverBlock(AbstractBlock.Properties properties) { super(properties); }
}
