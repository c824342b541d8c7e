// Stand-in for Minecraft's Blocks: the vanilla blocks the code names and the flat world is made of.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.tileentity.TileEntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block field_150350_a = register("air", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151579_a)));
    public static final Block field_150348_b = register("stone", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(1.5F, 6F)));
    public static final Block field_150357_h = register("bedrock", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(-1F, 3600000F)));
    public static final Block field_150346_d = register("dirt", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151577_b).func_200948_a(0.5F, 0.5F)));
    public static final Block field_196658_i = register("grass_block", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151577_b).func_200948_a(0.6F, 0.6F)));
    public static final Block field_150352_o = register("gold_ore", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(3F, 3F)));
    public static final Block field_150366_p = register("iron_ore", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(3F, 3F)));
    public static final Block field_150367_z = register("dispenser", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(3.5F, 3.5F)));
    public static final Block field_150409_cd = register("dropper", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(3.5F, 3.5F)));
    public static final Block field_150438_bZ = register("hopper", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151573_f).func_200948_a(3F, 4.8F).func_226896_b_()));
    public static final Block field_150486_ae = register("chest", new ChestBlock(AbstractBlock.Properties.func_200945_a(Material.field_151575_d).func_200948_a(2.5F, 2.5F), () -> TileEntityType.field_200971_b));
    public static final Block field_150447_bR = register("trapped_chest", new ChestBlock(AbstractBlock.Properties.func_200945_a(Material.field_151575_d).func_200948_a(2.5F, 2.5F), () -> TileEntityType.field_200971_b));
    public static final Block field_150466_ao = register("oak_door", new DoorBlock(AbstractBlock.Properties.func_200945_a(Material.field_151575_d).func_200948_a(3F, 3F).func_226896_b_()));
    public static final Block field_150442_at = register("lever", new LeverBlock(AbstractBlock.Properties.func_200945_a(Material.field_151580_n).func_226896_b_()));
    /** The ender chest, with its tile entity: 1.7.10's Blocks.field_150477_bB. */
    public static final Block ENDER_CHEST = register("ender_chest", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(22.5F, 600F).func_226896_b_()) {
        @Override public boolean hasTileEntity(BlockState state) { return true; }
        @Override public net.minecraft.tileentity.TileEntity createTileEntity(BlockState state, net.minecraft.world.IBlockReader world) { return new net.minecraft.tileentity.TileEntityEnderChest(); }
    });
    public static final Block field_150355_j = register("water", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151586_h).func_226896_b_()));
    // The blocks the 1.7.10 Earth planners and claim checks name.
    public static final Block field_150359_w = register("glass", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151592_s).func_200948_a(0.3F, 0.3F).func_226896_b_()));
    public static final Block field_150351_n = register("gravel", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151578_c).func_200948_a(0.6F, 0.6F)));
    public static final Block field_150344_f = register("oak_planks", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151575_d).func_200948_a(2.0F, 2.0F)));
    public static final Block field_150432_aD = register("ice", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151588_w).func_200948_a(0.5F, 0.5F)));
    public static final Block field_150464_aj = register("wheat", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151585_k).func_200948_a(0F, 0F).func_226896_b_()));
    public static final Block field_150469_bN = register("potatoes", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151585_k).func_200948_a(0F, 0F).func_226896_b_()));
    public static final Block field_150459_bM = register("carrots", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151585_k).func_200948_a(0F, 0F).func_226896_b_()));
    public static final Block field_150458_ak = register("farmland", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151578_c).func_200948_a(0.6F, 0.6F)));
    public static final Block field_150433_aE = register("snow_block", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151596_z).func_200948_a(0.2F, 0.2F)));
    public static final Block field_150431_aC = register("snow", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151597_y).func_200948_a(0.1F, 0.1F).func_226896_b_()));
    public static final Block field_150417_aV = register("stone_bricks", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(1.5F, 1.5F)));
    public static final Block field_150405_ch = register("terracotta", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(1.25F, 1.25F)));
    public static final Block field_150354_m = register("sand", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151595_p).func_200948_a(0.5F, 0.5F)));
    public static final Block field_150336_V = register("bricks", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151576_e).func_200948_a(2.0F, 2.0F)));
    public static final Block field_150330_I = register("dead_bush", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151582_l).func_200948_a(0F, 0F).func_226896_b_()));
    public static final Block field_150329_H = register("grass", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151582_l).func_200948_a(0F, 0F).func_226896_b_()));
    public static final Block field_150328_O = register("poppy", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151585_k).func_200948_a(0F, 0F).func_226896_b_()));
    public static final Block field_150327_N = register("dandelion", new Block(AbstractBlock.Properties.func_200945_a(Material.field_151585_k).func_200948_a(0F, 0F).func_226896_b_()));

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(block.setRegistryName("minecraft", name));
        return block;
    }
}
