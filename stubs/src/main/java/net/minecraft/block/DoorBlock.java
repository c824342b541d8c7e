// Stand-in for Minecraft's DoorBlock: only its type is read (switch blocks).
package net.minecraft.block;

public class DoorBlock extends Block {
    public DoorBlock(AbstractBlock.Properties properties) { super(properties); }
}
