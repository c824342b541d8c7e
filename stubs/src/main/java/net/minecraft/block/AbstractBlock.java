// Stand-in for Minecraft 1.16's AbstractBlock: block properties and the default block behaviour.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.IWorld;
import net.minecraft.world.World;

public abstract class AbstractBlock extends net.minecraftforge.registries.ForgeRegistryEntry<Block> {
    final Material material;
    /** Set once by the properties, or by 1.7.10's setHardness. */
    float hardness;
    final boolean solid;

    protected AbstractBlock(Properties properties) {
        material = properties.material; hardness = properties.hardness; solid = properties.solid;
    }

    /** onBlockActivated */
    public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        return ActionResultType.PASS;
    }

    /** onReplaced: a tile entity goes with its block. */
    public void func_196243_a(BlockState state, World world, BlockPos pos, BlockState next, boolean moving) {
        if (state.func_177230_c().hasTileEntity(state) && state.func_177230_c() != next.func_177230_c()) world.func_175713_t(pos);
    }

    /** updatePostPlacement */
    public BlockState func_196271_a(BlockState state, Direction facing, BlockState next, IWorld world, BlockPos pos, BlockPos fluidPos) {
        return state;
    }

    /**
     * Only material, hardness and solidity are kept here: hardnessAndResistance ignores its
     * resistance argument, unlike Minecraft's Properties, which stores it as the block's blast
     * resistance.
     */
    public static class Properties {
        private final Material material;
        private float hardness;
        private boolean solid = true;

        private Properties(Material material) { this.material = material; }

        /** create */
        public static Properties func_200945_a(Material material) { return new Properties(material); }
        /** notSolid */
        public Properties func_226896_b_() { solid = false; return this; }
        /** hardnessAndResistance */
        public Properties func_200948_a(float hardness, float resistance) { this.hardness = hardness; return this; }
    }
}
