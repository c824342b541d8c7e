/*
 * Registers this mod's crafting recipes with the Forge game registry, but only when the gameplay
 * config flag enableSurvivalRecipes is on. Recipes that need ore-dictionary names or wildcard
 * metadata are wrapped in ShapedOreRecipe. The rest use plain shaped recipes, either directly or
 * through the shaped helper, which always yields one item. The recipes read the static block and
 * item fields when registerSurvivalRecipes is called, so those fields must already be set by then.
 */
package com.quaveren.main;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.config.GameplayConfig;
import com.quaveren.items.ModItems;

import cpw.mods.fml.common.registry.GameRegistry;

import net.minecraft.block.Block;
import net.minecraft.init.Blocks;
import net.minecraft.init.Items;
import net.minecraft.item.ItemStack;
import net.minecraftforge.oredict.OreDictionary;
import net.minecraftforge.oredict.ShapedOreRecipe;

public final class XenoRecipes {

    /**
     * The private constructor keeps this a static-only holder that is never instantiated.
     */
    private XenoRecipes() {
    }

    public static void registerSurvivalRecipes() {
        // With the flag off nothing below runs, including the barricade recipe whose output the
        // hesco recipe consumes.
        if (!GameplayConfig.b("enableSurvivalRecipes")) {
            return;
        }

        // WILDCARD_VALUE lets any metadata variant of each block match. The plus-shaped pattern,
        // four S around a centre W, yields 4 barricades.
        GameRegistry.addRecipe(new ShapedOreRecipe(new ItemStack(ModBlocks.barricade, 4), " S ", "SWS", " S ",
                'S', new ItemStack(Blocks.field_150354_m, 1, OreDictionary.WILDCARD_VALUE),
                'W', new ItemStack(Blocks.field_150325_L, 1, OreDictionary.WILDCARD_VALUE)));
        // The ore name ingotIron accepts any ingot registered under that name, next to a fixed
        // block and this mod's barricade. Each craft makes 2 hesco blocks.
        GameRegistry.addRecipe(new ShapedOreRecipe(new ItemStack(ModBlocks.hesco_block, 2), "BSB", "ISI", "BSB",
                'B', Blocks.field_150411_aY, 'S', ModBlocks.barricade, 'I', "ingotIron"));
        // Two cobblestone columns with an empty middle column, so 6 cobblestone make 4 walls.
        GameRegistry.addRecipe(new ShapedOreRecipe(new ItemStack(ModBlocks.stone_wall, 4), "S S", "S S", "S S",
                'S', "cobblestone"));
        // The two-row pattern fits either the top or the bottom rows of the grid. Here 6 blocks
        // make 4 walls.
        GameRegistry.addRecipe(new ItemStack(ModBlocks.brick_wall, 4), "BBB", "BBB",
                'B', Blocks.field_150336_V);
        GameRegistry.addRecipe(new ItemStack(ModBlocks.great_wall, 4), "SSS", "SSS",
                'S', Blocks.field_150417_aV);
        GameRegistry.addRecipe(new ShapedOreRecipe(new ItemStack(ModBlocks.palisade, 4), "LLL", "SSS", "LLL",
                'L', "logWood", 'S', Items.field_151055_y));
        GameRegistry.addRecipe(new ItemStack(ModBlocks.berlin_wall, 2), "SBS", "SBS", "SBS",
                'S', Blocks.field_150348_b, 'B', Blocks.field_150411_aY);

        // The shaped helper fixes the output at 1, so recipes that need more call
        // GameRegistry.addRecipe directly, as above.
        shaped(ModBlocks.clowder_conquerer, " W ", " R ", " R ", 'W', Blocks.field_150325_L, 'R', Blocks.field_150422_aJ);
        shaped(ModBlocks.faction_banner, "SSS", "WWW", "WWW", 'S', Items.field_151055_y, 'W', Blocks.field_150325_L);
        shaped(ModBlocks.large_faction_flag, " WW", "IWW", "IB ",
                'W', Blocks.field_150325_L, 'I', Items.field_151042_j, 'B', Blocks.field_150339_S);
        shaped(ModBlocks.machine_net, "WWW", "RAR", "BBB",
                'W', Blocks.field_150468_ap, 'R', Blocks.field_150411_aY, 'B', Blocks.field_150422_aJ, 'A', Blocks.field_150447_bR);
        // This uses the same pattern and keys as faction_market below except for C. Only that
        // ingredient tells the two recipes apart.
        shaped(ModBlocks.player_trader, "IRI", "ECE", "IRI",
                'I', Items.field_151042_j, 'R', Items.field_151137_ax, 'E', Items.field_151166_bC, 'C', Blocks.field_150447_bR);
        shaped(ModBlocks.faction_market, "IRI", "ECE", "IRI",
                'I', Items.field_151042_j, 'R', Items.field_151137_ax, 'E', Items.field_151166_bC, 'C', Blocks.field_150486_ae);
        GameRegistry.addRecipe(new ItemStack(ModBlocks.uni_foundation, 4), "SIS", "III", "SIS",
                'S', Blocks.field_150417_aV, 'I', Items.field_151042_j);
        shaped(ModBlocks.officer_chest, "I I", "ICI", "IRI",
                'I', Items.field_151042_j, 'C', Blocks.field_150486_ae, 'R', Items.field_151137_ax);
        shaped(ModBlocks.tp_tent, "WWW", "PEP", "SRS",
                'W', Blocks.field_150325_L, 'P', Blocks.field_150484_ah, 'E', Blocks.field_150461_bJ,
                'S', Items.field_151055_y, 'R', Items.field_151137_ax);
        // This depends on ModItems' component fields being populated before this method runs.
        shaped(ModBlocks.machine_factory, "SCS", "MEM", "SPS",
                'S', ModItems.components_steel, 'C', Blocks.field_150462_ai, 'M', ModItems.components_mechanical,
                'E', ModItems.components_electronics, 'P', Blocks.field_150331_J);
        shaped(ModBlocks.machine_uni, "BEB", "SDS", "BKB",
                'B', Blocks.field_150342_X, 'E', Blocks.field_150461_bJ, 'S', Blocks.field_150451_bX,
                'D', Blocks.field_150484_ah, 'K', Blocks.field_150462_ai);
        shaped(ModBlocks.machine_temple, "QGQ", "SBS", "ODO",
                'Q', Blocks.field_150371_ca, 'G', Blocks.field_150340_R, 'S', Blocks.field_150417_aV,
                'B', Blocks.field_150342_X, 'O', Blocks.field_150461_bJ, 'D', Blocks.field_150484_ah);
        shaped(ModBlocks.statue, " Q ", "QEQ", "SGS",
                'Q', Blocks.field_150371_ca, 'E', Items.field_151166_bC,
                'S', Blocks.field_150417_aV, 'G', Blocks.field_150340_R);
    }

    /**
     * Pattern rows and char/ingredient pairs go straight to the vanilla shaped recipe.
     * Ore-dictionary names therefore need the ShapedOreRecipe form used above.
     */
    private static void shaped(Block output, Object... recipe) {
        GameRegistry.addRecipe(new ItemStack(output), recipe);
    }
}
