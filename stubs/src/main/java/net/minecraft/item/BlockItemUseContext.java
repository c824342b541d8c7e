// Stand-in for Minecraft 1.16's BlockItemUseContext: where a block item would place its block.
package net.minecraft.item;

import net.minecraft.util.math.BlockPos;

public class BlockItemUseContext extends ItemUseContext {
    private final BlockPos pos;
    private final boolean replaceClicked;

    public BlockItemUseContext(ItemUseContext context) {
        super(context.func_195991_k(), context.func_195999_j(), context.func_221531_n(), context.func_195996_i(), context.hit());
        BlockPos clicked = context.func_195995_a();
        replaceClicked = context.func_195991_k().func_180495_p(clicked).func_185904_a().func_76222_j();
        pos = replaceClicked ? clicked : clicked.func_177972_a(context.func_196000_l());
    }

    /** getPos: the clicked block when it can be replaced, else the block beside the clicked face. */
    @Override public BlockPos func_195995_a() { return pos; }
    /** canPlace */
    public boolean func_196011_b() { return func_195991_k().func_180495_p(pos).func_185904_a().func_76222_j(); }
}
