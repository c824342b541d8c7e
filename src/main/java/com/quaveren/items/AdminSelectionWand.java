package com.quaveren.items;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Selection wand that never breaks the blocks it is used on.
 */
public final class AdminSelectionWand extends Item {
    public AdminSelectionWand() {
        super(new Properties().func_200917_a(1));
    }

    /**
     * Returning false for every state, position and player is what keeps the wand from breaking
     * any block it is used on.
     */
    @Override
    public boolean func_195938_a(BlockState state, World world, BlockPos position, PlayerEntity player) {
        return false;
    }
}
