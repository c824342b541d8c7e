/*
 * On use by a ServerPlayerEntity, reads faction data through FactionRuntime.view and prints a 15
 * by 15 grid of chat rows between two separator lines. After the grid it adds one city line when
 * the player's own position is in zone 3. Each cell is coloured from territoryAt for a
 * TerritoryKey.generated built from the dimension and a sampled block position. An
 * IllegalArgumentException or IllegalStateException stops the printing partway and sends its
 * message instead. The stack is returned through func_226248_a_ in every case.
 */
package com.quaveren.items;

import com.quaveren.data.CityLevel;
import com.quaveren.data.TerritoryKey;
import com.quaveren.data.TerritoryRecord;
import com.quaveren.main.Xenofactions;
import com.quaveren.server.FactionGameplay;
import com.quaveren.server.FactionRuntime;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ActionResult;
import net.minecraft.util.Hand;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Prints a chat map of the territory around the player and the city they stand in.
 */
public final class ClaimMapItem extends Item {
    public ClaimMapItem() {
        super(new Properties().func_200916_a(Xenofactions.TAB).func_200917_a(1));
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) {
        if (player instanceof ServerPlayerEntity) {
            try {
                ServerPlayerEntity p = (ServerPlayerEntity) player;
                FactionGameplay g = FactionRuntime.view(p.func_184102_h());
                // The player's faction compound. It is compared by reference with owner(r), so a
                // cell counts as the player's own only when both return the same object.
                CompoundNBT own = g.faction(p);
                int dim = FactionGameplay.dimension(world);
                FactionGameplay.message(p, "===============");

                // z is the outer loop, so each chat row is one z offset; the rows run from -7 at
                // the top to 7 at the bottom.
                for (int z = -7; z <= 7; z++) {
                    StringBuilder row = new StringBuilder();

                    for (int x = -7; x <= 7; x++) {
                        // Offsets are whole 16-block steps from the player's block coordinates,
                        // so x = -7 samples 112 blocks below the player's x.
                        TerritoryRecord r = g.territoryAt(TerritoryKey.generated(dim, (int) Math.floor(p.func_226277_ct_()) + x * 16,
                                                                                 (int) Math.floor(p.func_226281_cx_()) + z * 16));
                        int zone = g.zone(r);
                        // Colour by zone: 0 is green, 1 is dark red, 3 is dark blue when owned by
                        // the player's faction and gold otherwise, and any other zone resets the
                        // colour. The centre cell (x = 0, z = 0) shows ☺ and every other cell
                        // shows #.
                        row.append(zone == 0 ? TextFormatting.GREEN
                                   : zone == 1 ? TextFormatting.DARK_RED
                                   : zone == 3 ? g.owner(r) == own ? TextFormatting.DARK_BLUE
                                   : TextFormatting.GOLD : TextFormatting.RESET).append((x == 0 && z == 0) ? "☺" : "#");
                    }

                    FactionGameplay.message(p, row.toString());
                }

                // The city line uses g.at on the player's exact position rather than the grid
                // lookup.
                TerritoryRecord here = g.at(world, p.func_233580_cy_());

                if (g.zone(here) == 3) {
                    // The level is shown through CityLevel.at(here.level).display, and the owner
                    // is shown through the owner's name tag.
                    FactionGameplay.message(p, "City: " + here.name + " (" + CityLevel.at(here.level).display + ") - " + g.owner(here).func_74779_i("name"));
                }

                FactionGameplay.message(p, "===============");
            } catch (IllegalArgumentException | IllegalStateException e) {
                // The cast holds because this catch sits inside the ServerPlayerEntity branch.
                FactionGameplay.message((ServerPlayerEntity) player, e.getMessage());
            }
        }

        return ActionResult.func_226248_a_(player.func_184586_b(hand));
    }
}
