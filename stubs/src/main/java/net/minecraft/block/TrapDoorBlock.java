// Stand-in for Minecraft's TrapDoorBlock: only its type is read (switch blocks).
package net.minecraft.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(AbstractBlock.Properties properties) { super(properties); }
}
