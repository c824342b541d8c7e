// Stand-in for Minecraft 1.16's ChestBlock: a single chest that opens its tile's inventory.
package net.minecraft.block;

import java.util.Arrays;
import java.util.function.Supplier;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.state.Property;
import net.minecraft.state.StateContainer;
import net.minecraft.state.properties.ChestType;
import net.minecraft.tileentity.ChestTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class ChestBlock extends Block {
    public static final Property<Direction> field_176459_a = new Property<>("facing", Direction.class, Arrays.asList(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    public static final Property<ChestType> field_196314_b = new Property<>("type", ChestType.class, Arrays.asList(ChestType.values()));
    public static final Property<Boolean> field_204511_c = new Property<>("waterlogged", Boolean.class, Arrays.asList(false, true));
    private final Supplier<TileEntityType<? extends ChestTileEntity>> tileType;

    public ChestBlock(AbstractBlock.Properties properties, Supplier<TileEntityType<? extends ChestTileEntity>> tileType) {
        super(properties);
        this.tileType = tileType;
    }

    @Override protected void func_206840_a(StateContainer.Builder<Block, BlockState> builder) { builder.func_206894_a(field_176459_a, field_196314_b, field_204511_c); }

    @Override public boolean hasTileEntity(BlockState state) { return true; }
    @Override public TileEntity createTileEntity(BlockState state, IBlockReader world) { return tileType.get().func_200968_a(); }

    /** onBlockActivated: opens the chest's inventory. */
    @Override public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        if (world.field_72995_K) return ActionResultType.SUCCESS;
        TileEntity tile = world.func_175625_s(pos);
        // This opens the tile's own inventory even with a solid block or a cat on top, and never
        // joins a neighbouring chest; Minecraft refuses a blocked chest and opens a double chest
        // as one inventory.
        if (tile instanceof ChestTileEntity) player.func_213829_a((ChestTileEntity) tile);
        return ActionResultType.CONSUME;
    }
}
