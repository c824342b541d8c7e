// Stand-in for Minecraft's Item.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResult;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.ToolType;

public class Item extends net.minecraftforge.registries.ForgeRegistryEntry<Item> implements IItemProvider {
    /** BLOCK_TO_ITEM */
    public static final Map<Block, Item> field_179220_a = new HashMap<>();
    /** itemRegistry, 1.7.10's name for the item registry */
    public static final net.minecraft.util.RegistryNamespaced<Item> field_150901_e = new net.minecraft.util.RegistryNamespaced<>(net.minecraftforge.registries.ForgeRegistries.ITEMS);
    private final int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; maxDamage = properties.maxDamage; }

    /** onItemUse: a right-click on a block. */
    public ActionResultType func_195939_a(ItemUseContext context) { return ActionResultType.PASS; }
    /** onItemRightClick: a right-click in the air. */
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) { return new ActionResult<>(ActionResultType.PASS, player.func_184586_b(hand)); }
    /** getDestroySpeed */
    public float func_150893_a(ItemStack stack, BlockState state) { return 1.0F; }
    /** canHarvestBlock */
    public boolean func_150897_b(BlockState state) { return false; }
    /** canPlayerBreakBlockWhileHolding */
    public boolean func_195938_a(BlockState state, World world, BlockPos pos, PlayerEntity player) { return true; }
    /** getIdFromItem: the item's place in the registry, 1.7.10's numeric id. */
    public static int func_150891_b(Item item) { return new java.util.ArrayList<>(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKeys()).indexOf(item.getRegistryName()); }
    /** getItemById: null for an unknown id. */
    public static Item func_150899_d(int id) {
        java.util.List<ResourceLocation> keys = new java.util.ArrayList<>(net.minecraftforge.registries.ForgeRegistries.ITEMS.getKeys());
        return id >= 0 && id < keys.size() ? net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(keys.get(id)) : null;
    }
    /** Forge 1.7.10: whether sneaking with this item still uses the clicked block. */
    public boolean doesSneakBypassUse(World world, int x, int y, int z, net.minecraft.entity.player.EntityPlayer player) { return false; }
    public int getHarvestLevel(ItemStack stack, ToolType tool, PlayerEntity player, BlockState state) { return -1; }

    /** getMaxStackSize */
    public int func_77639_j() { return maxStackSize; }
    /** getMaxDamage */
    public int func_77612_l() { return maxDamage; }
    @Override public Item func_199767_j() { return this; }
    @Override public String toString() { return String.valueOf(getRegistryName()); }

    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;

        /** group */
        public Properties func_200916_a(ItemGroup group) { return this; }
        /** maxStackSize */
        public Properties func_200917_a(int size) { maxStackSize = size; return this; }
    }
}
