/*
 * Gives this block item two paths. When the stack's tag has the boolean xenoCityRelocation,
 * func_195939_a hands the move to FactionGameplay.relocate and never places a block through the
 * superclass. Otherwise placement goes through func_195942_a, where FactionGameplay.checkFounding
 * checks the stack's cityName tag before the superclass places the block. Refusals from
 * FactionGameplay come as IllegalArgumentException or IllegalStateException; their message goes to
 * the player as chat and the result becomes FAIL.
 */
package com.quaveren.items;

import com.quaveren.main.Xenofactions;
import com.quaveren.server.FactionGameplay;

import net.minecraft.block.Block;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.BlockItem;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.item.ItemUseContext;
import net.minecraft.util.ActionResultType;
import net.minecraft.world.server.ServerWorld;

/**
 * Block item that founds a city when placed, or relocates an existing one when the stack is
 * flagged for relocation.
 */
public final class CityCenterItem extends BlockItem {
    public CityCenterItem(Block block) {
        super(block, new Item.Properties().func_200916_a(Xenofactions.TAB).func_200917_a(1));
    }

    @Override
    public ActionResultType func_195939_a(ItemUseContext context) {
        // Only flagged stacks enter the relocation path; every other stack falls through to the
        // superclass call at the end.
        if (context.func_195996_i().func_196082_o().func_74767_n("xenoCityRelocation")) {
            // When field_72995_K is set, the method returns SUCCESS without touching faction
            // state, so only the other side reaches relocate.
            if (context.func_195991_k().field_72995_K) return ActionResultType.SUCCESS;
            if (!(context.func_195999_j() instanceof ServerPlayerEntity)) return ActionResultType.FAIL;
            ServerPlayerEntity p = (ServerPlayerEntity) context.func_195999_j();
            // Saves the world's captureBlockSnapshots value and clears it while relocate runs; the
            // finally block puts the saved value back whether relocate returns or throws.
            boolean capturing = p.func_71121_q().captureBlockSnapshots;
            p.func_71121_q().captureBlockSnapshots = false;
            try {
                // The BlockItemUseContext is built only to supply the position from func_195995_a
                // that relocate receives.
                BlockItemUseContext place = new BlockItemUseContext(context);
                FactionGameplay.get(p.func_184102_h()).relocate(p, context.func_195996_i(), place.func_195995_a(), context.func_196000_l());
                return ActionResultType.CONSUME;
            } catch (IllegalArgumentException | IllegalStateException e) {
                // Other exception types are not caught here and pass on to the caller, after the
                // finally block has run.
                FactionGameplay.message(p, e.getMessage());
                return ActionResultType.FAIL;
            } finally {
                p.func_71121_q().captureBlockSnapshots = capturing;
            }
        }
        return super.func_195939_a(context);
    }

    @Override
    public ActionResultType func_195942_a(BlockItemUseContext context) {
        if (!context.func_195991_k().field_72995_K) {
            if (!(context.func_195999_j() instanceof ServerPlayerEntity)) return ActionResultType.FAIL;
            ServerPlayerEntity p = (ServerPlayerEntity) context.func_195999_j();
            try {
                // checkFounding works as a veto: it returns nothing, and only a thrown exception
                // stops the superclass from placing the block.
                FactionGameplay.get(p.func_184102_h()).checkFounding(p, (ServerWorld) context.func_195991_k(), context.func_195995_a(), context.func_195996_i().func_196082_o().func_74779_i("cityName"));
            } catch (IllegalArgumentException | IllegalStateException e) {
                FactionGameplay.message(p, e.getMessage());
                return ActionResultType.FAIL;
            }
        }
        return super.func_195942_a(context);
    }
}
