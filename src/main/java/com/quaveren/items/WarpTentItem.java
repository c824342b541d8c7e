/*
 * Checks placement of the tent on the server before the superclass places it. It scans a 5 by 5 by
 * 3 box and needs every position in the box to pass four checks. The first position that fails
 * sends one message and returns FAIL. Edit rights come from the FactionRuntime.view instance.
 */
package com.quaveren.items;

import com.quaveren.main.Xenofactions;
import com.quaveren.server.FactionGameplay;
import com.quaveren.server.FactionRuntime;

import net.minecraft.block.Block;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.BlockItem;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.math.BlockPos;

/**
 * BlockItem that only places the tent when a replaceable, editable five by five by three space is free.
 */
public final class WarpTentItem extends BlockItem {
    public WarpTentItem(Block block) {
        super(block, new Item.Properties().func_200916_a(Xenofactions.TAB));
    }

    @Override
    public ActionResultType func_195942_a(BlockItemUseContext context) {
        if (!context.func_195991_k().field_72995_K) {
            if (!(context.func_195999_j() instanceof ServerPlayerEntity)) return ActionResultType.FAIL;
            ServerPlayerEntity player = (ServerPlayerEntity) context.func_195999_j();
            FactionGameplay g = FactionRuntime.view(player.func_184102_h());
            // The box centre is moved two blocks from the placement position along
            // context.func_195992_f(). For example, a placement at (10, 64, 10) with that
            // direction along +x gives a core of (12, 64, 10). The box then spans x 10 to 14, y 64
            // to 66 and z 8 to 12.
            BlockPos core = context
                            .func_195995_a()
                            .func_177967_a(context.func_195992_f(), 2);

            // This gives 75 positions. y runs only from 0 to 2, so the box starts at the core's
            // level and rises from there.
            for (int x = -2; x <= 2; x++)
                for (int y = 0; y <= 2; y++)
                    for (int z = -2; z <= 2; z++) {
                        BlockPos part = core.func_177982_a(x, y, z);
                        
                        // Each position must pass all four tests: the material check func_76222_j,
                        // faction canEdit with BUILD in the player's world, the world's
                        // func_175660_a, and the player's func_175151_a with the clicked face and
                        // stack. The tests short-circuit, so the later ones are skipped once one
                        // fails.
                        if (!context.func_195991_k().func_180495_p(part).func_185904_a().func_76222_j()
                                || !g.canEdit(player, part, "BUILD", player.field_70170_p)
                                || !context.func_195991_k().func_175660_a(player, part)
                                || !player.func_175151_a(part, context.func_196000_l(), context.func_195996_i())) {
                            FactionGameplay.message(player, "A Warp Tent needs an accessible, empty five by five by three space.");
                            return ActionResultType.FAIL;
                        }
                    }
        }

        return super.func_195942_a(context);
    }
}
