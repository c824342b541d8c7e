// Stand-in for Minecraft's AbstractPressurePlateBlock: only its type is read (switch blocks).
package net.minecraft.block;

public class AbstractPressurePlateBlock extends Block {
    public AbstractPressurePlateBlock(AbstractBlock.Properties properties) { super(properties); }
}
