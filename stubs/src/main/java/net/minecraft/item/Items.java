// Stand-in for Minecraft's Items: the vanilla items the code names, and the block items of the vanilla blocks.
package net.minecraft.item;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike Minecraft's class, which registers every vanilla item, this registers only thirteen named
 * items and the block items of fourteen blocks, all with default properties apart from a stack
 * size of one for the three tools, so bread here is not food.
 */
public class Items {
    public static final Item field_190931_a = register("air", new Item(new Item.Properties()));
    public static final Item field_151044_h = register("coal", new Item(new Item.Properties()));
    public static final Item field_151055_y = register("stick", new Item(new Item.Properties()));
    public static final Item field_151045_i = register("diamond", new Item(new Item.Properties()));
    public static final Item field_151025_P = register("bread", new Item(new Item.Properties()));
    public static final Item field_151042_j = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item field_151043_k = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item field_151035_b = register("iron_pickaxe", new Item(new Item.Properties().func_200917_a(1)) {
        /** A pickaxe harvests rock and metal, the blocks that need a tool. */
        @Override public boolean func_150897_b(BlockState state) { return !state.func_185904_a().func_76229_l(); }
    });
    public static final Item field_151040_l = register("iron_sword", new Item(new Item.Properties().func_200917_a(1)));
    public static final Item field_151048_u = register("diamond_sword", new Item(new Item.Properties().func_200917_a(1)));
    public static final Item field_151148_bJ = register("map", new Item(new Item.Properties()));
    public static final Item field_151137_ax = register("redstone", new Item(new Item.Properties()));
    public static final Item field_151166_bC = register("emerald", new Item(new Item.Properties()));

    static {
        for (Block block : new Block[]{Blocks.field_150348_b, Blocks.field_150346_d, Blocks.field_196658_i, Blocks.field_150352_o, Blocks.field_150366_p, Blocks.field_150367_z, Blocks.field_150409_cd, Blocks.field_150438_bZ, Blocks.field_150486_ae, Blocks.field_150447_bR, Blocks.field_150466_ao, Blocks.field_150442_at, Blocks.field_150458_ak, Blocks.ENDER_CHEST}) {
            register(block.getRegistryName().func_110623_a(), new BlockItem(block, new Item.Properties()));
        }
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(item.setRegistryName("minecraft", name));
        return item;
    }
}
