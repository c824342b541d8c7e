/*
 * Checks a conquest attempt on the server before the superclass places the block. It gets the
 * placer's faction from FactionGameplay.require(player, 1) and passes it, with the target
 * position, to checkConquest. An IllegalArgumentException from either call cancels placement and
 * sends its message to the player. Other exception types are not caught here.
 */
package com.quaveren.items;

import com.quaveren.main.Xenofactions;
import com.quaveren.server.FactionGameplay;

import net.minecraft.block.Block;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.BlockItem;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.util.ActionResultType;

/**
 * BlockItem that validates a conquest attempt by the placing faction member before it is placed.
 */
public final class ConquestItem extends BlockItem {
    public ConquestItem(Block block) {
        super(block, new Item.Properties().func_200916_a(Xenofactions.TAB));
    }

    @Override
    public ActionResultType func_195942_a(BlockItemUseContext context) {
        if (!context.func_195991_k().field_72995_K) {
            if (!(context.func_195999_j() instanceof ServerPlayerEntity)) return ActionResultType.FAIL;
            ServerPlayerEntity player = (ServerPlayerEntity) context.func_195999_j();

            try {
                FactionGameplay g = FactionGameplay.get(player.func_184102_h());
                // require runs first because its result is the third argument, so a refusal from
                // require stops placement before checkConquest runs.
                g.checkConquest(player.func_71121_q(), context.func_195995_a(), g.require(player, 1));
            } catch (IllegalArgumentException e) {
                FactionGameplay.message(player, e.getMessage());
                return ActionResultType.FAIL;
            }
        }

        return super.func_195942_a(context);
    }
}
