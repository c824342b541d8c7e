// Stand-in for FML 1.7.10's GameRegistry: a 1.7.10 mod's blocks and items go into the one block and item registries, under the mod's namespace.
package cpw.mods.fml.common.registry;

import net.minecraft.block.Block;
import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraft.tileentity.TileEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class GameRegistry {
    /** The mods here all have the id hfr. */
    private static final String MOD = "hfr";

    public static void registerItem(Item item, String name) { ForgeRegistries.ITEMS.register(item.setRegistryName(MOD, name)); }
    /** The block, and an ItemBlock for it, both under the name. */
    public static Block registerBlock(Block block, String name) {
        ForgeRegistries.BLOCKS.register(block.setRegistryName(MOD, name));
        registerItem(new ItemBlock(block), name);
        return block;
    }
    /** The block, and an item of the given ItemBlock class for it (none for null), both under the name. */
    public static Block registerBlock(Block block, Class<? extends ItemBlock> item, String name) {
        ForgeRegistries.BLOCKS.register(block.setRegistryName(MOD, name));
        if (item == null) return block;
        try {
            registerItem(item.getConstructor(Block.class).newInstance(block), name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No ItemBlock(Block) constructor in " + item, e);
        }
        return block;
    }
    /** The crafting recipes added, in order. */
    public static final java.util.List<net.minecraft.item.crafting.IRecipe> recipes = new java.util.ArrayList<>();
    public static void addRecipe(net.minecraft.item.crafting.IRecipe recipe) { recipes.add(recipe); }
    /** A shaped recipe whose ingredients are exact items and blocks. */
    public static void addRecipe(net.minecraft.item.ItemStack output, Object... recipe) {
        recipes.add(new net.minecraftforge.oredict.ShapedOreRecipe(output, recipe));
    }
    /** The id the tile entity is saved under. */
    public static void registerTileEntity(Class<? extends TileEntity> type, String id) { TileEntity.func_145826_a(type, id); }
}
