/*
 * Item that treats every block state as harvestable and returns 1000 as its harvest level for any
 * tool type. Its dig speed is ten times the value func_185887_b gives for the state, with a floor
 * of 5.
 */
package com.quaveren.items;

import com.quaveren.main.Xenofactions;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.ToolType;

/**
 * Mining tool that harvests any block, with a speed scaled to the block's hardness.
 */
public final class RaidingMace extends Item {
    public RaidingMace() {
        super(new Properties().func_200916_a(Xenofactions.TAB).func_200917_a(1));
    }

    @Override
    public float func_150893_a(ItemStack stack, BlockState state) {
        try {
            // The call passes a null world and BlockPos.field_177992_a. For example, a value of
            // 2.0 gives 20, while 0.3 gives 3 and is raised to 5.
            return Math.max(state.func_185887_b(null, BlockPos.field_177992_a) * 10.0F, 5.0F);
        } catch (NullPointerException ignored) {}

        return 5.0F;
    }

    @Override
    public boolean func_150897_b(BlockState state) {
        return true;
    }

    @Override
    public int getHarvestLevel(ItemStack stack, ToolType tool, PlayerEntity player, BlockState state) {
        return 1_000;
    }
}
