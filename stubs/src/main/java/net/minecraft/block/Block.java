// Stand-in for Minecraft's Block.
package net.minecraft.block;

import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.state.StateContainer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class Block extends AbstractBlock implements IItemProvider {
    protected final StateContainer<Block, BlockState> field_176227_L;
    private BlockState defaultState;

    public Block(AbstractBlock.Properties properties) {
        super(properties);
        StateContainer.Builder<Block, BlockState> builder = new StateContainer.Builder<>(this);
        func_206840_a(builder);
        field_176227_L = builder.func_235882_a_();
        func_180632_j(field_176227_L.func_177621_b());
    }

    /** fillStateContainer */
    protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) {}
    /** setDefaultState */
    protected final void func_180632_j(BlockState state) { defaultState = state; }
    /** getDefaultState */
    public final BlockState func_176223_P() { return defaultState; }
    public StateContainer<Block, BlockState> func_176194_O() { return field_176227_L; }

    /** getStateForPlacement */
    public BlockState func_196258_a(BlockItemUseContext context) { return func_176223_P(); }
    /** onBlockPlacedBy */
    public void func_180633_a(World world, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {}
    /** onEntityWalk */
    public void func_176199_a(World world, BlockPos pos, Entity entity) {}

    /** isNormalCube, 1.7.10: a solid full block. */
    public boolean func_149721_r() { return solid && material.func_76220_a(); }

    public boolean hasTileEntity(BlockState state) { return false; }
    public TileEntity createTileEntity(BlockState state, IBlockReader world) { return null; }

    /** asItem */
    @Override public Item func_199767_j() {
        Item item = Item.field_179220_a.get(this);
        return item == null ? Items.field_190931_a : item;
    }

    @Override public String toString() { return "Block{" + getRegistryName() + "}"; }
}
