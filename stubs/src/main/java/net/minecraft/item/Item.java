// Stand-in for Minecraft's Item.
package net.minecraft.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.entity.player.EntityPlayer;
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
    private int maxStackSize;
    private final int maxDamage;

    public Item(Properties properties) { maxStackSize = properties.maxStackSize; maxDamage = properties.maxDamage; }
    /** 1.7.10's items start with the default properties. */
    public Item() { this(new Properties()); }

    /** onItemUse: a right-click on a block; a 1.7.10 item acts through its own onItemUse. */
    public ActionResultType func_195939_a(ItemUseContext context) {
        BlockPos pos = context.func_195995_a();
        return func_77648_a(context.func_195996_i(), context.func_195999_j(), context.func_195991_k(), pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(),
            context.func_196000_l().ordinal(), 0.5F, 0.5F, 0.5F) ? ActionResultType.SUCCESS : ActionResultType.PASS;
    }
    /** onItemRightClick: a right-click in the air; a 1.7.10 item acts through its own onItemRightClick. */
    public ActionResult<ItemStack> func_77659_a(World world, PlayerEntity player, Hand hand) { return new ActionResult<>(ActionResultType.PASS, func_77659_a(player.func_184586_b(hand), world, (EntityPlayer) player)); }
    /** onItemUse, 1.7.10: a right-click on a block; true when the item acted. */
    public boolean func_77648_a(ItemStack stack, EntityPlayer player, World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ) { return false; }
    /** onItemRightClick, 1.7.10: a right-click in the air; the stack to hold afterwards. */
    public ItemStack func_77659_a(ItemStack stack, World world, EntityPlayer player) { return stack; }
    /** getMetadata, 1.7.10: the block metadata an item of this damage places. */
    public int func_77647_b(int damage) { return 0; }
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

    /** setMaxStackSize, 1.7.10 */
    public Item func_77625_d(int size) { maxStackSize = size; return this; }
    /** getMaxStackSize */
    public int func_77639_j() { return maxStackSize; }
    /** getMaxDamage */
    public int func_77612_l() { return maxDamage; }
    @Override public Item func_199767_j() { return this; }
    /** getItemFromBlock, 1.7.10 */
    public static Item func_150898_a(net.minecraft.block.Block block) { return block.func_199767_j(); }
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
