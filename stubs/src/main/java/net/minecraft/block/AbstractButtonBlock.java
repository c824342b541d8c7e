// Stand-in for Minecraft's AbstractButtonBlock: only its type is read (switch blocks).
package net.minecraft.block;

public class AbstractButtonBlock extends Block {
    public AbstractButtonBlock(AbstractBlock.Properties properties) { super(properties); }
}
