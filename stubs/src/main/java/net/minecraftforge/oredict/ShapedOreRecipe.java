// Stand-in for Forge 1.7.10's ShapedOreRecipe: a shaped recipe (pattern rows, then symbol and ingredient pairs; an ingredient may be
// an ore dictionary name), kept for its output: the launcher lists recipes, and nothing crafts.
package net.minecraftforge.oredict;

import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.IRecipe;

public class ShapedOreRecipe implements IRecipe {
    private final ItemStack output;

    public ShapedOreRecipe(ItemStack output, Object... recipe) { this.output = output.func_77946_l(); }

    @Override public ItemStack func_77571_b() { return output.func_77946_l(); }
}
