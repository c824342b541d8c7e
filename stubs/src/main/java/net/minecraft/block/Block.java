// Stand-in for Minecraft's Block.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.BlockItemUseContext;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.state.StateContainer;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.Hand;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.BlockRayTraceResult;
import net.minecraft.world.Explosion;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.IBlockReader;
import net.minecraft.world.World;

public class Block extends AbstractBlock implements IItemProvider {
    protected final StateContainer<Block, BlockState> field_176227_L;
    private BlockState defaultState;
    private boolean legacy;
    private String field_149770_b;
    protected String field_149768_d;
    private float field_149781_w;

    public Block(AbstractBlock.Properties properties) {
        super(properties);
        StateContainer.Builder<Block, BlockState> builder = new StateContainer.Builder<>(this);
        func_206840_a(builder);
        field_176227_L = builder.func_235882_a_();
        func_180632_j(field_176227_L.func_177621_b());
    }
    /** 1.7.10: a block of one state, its default; the world keeps its metadata per position. */
    protected Block(Material material) { this(AbstractBlock.Properties.func_200945_a(material)); legacy = true; }

    /** Made by the 1.7.10 constructor: the world shows and saves its metadata. */
    public boolean legacy() { return legacy; }
    /** setBlockName, 1.7.10 */
    public Block func_149663_c(String name) { field_149770_b = "tile." + name; return this; }
    /** setHardness, 1.7.10 */
    public Block func_149711_c(float hardness) { this.hardness = hardness; field_149781_w = Math.max(field_149781_w, hardness * 5.0F); return this; }
    /** setResistance, 1.7.10 */
    public Block func_149752_b(float resistance) { field_149781_w = resistance * 3.0F; return this; }
    /** setBlockTextureName, 1.7.10 */
    public Block func_149658_d(String texture) { field_149768_d = texture; return this; }

    /** onBlockActivated: a 1.7.10 block acts through its own, told the clicked face and the middle of it. */
    @Override public ActionResultType func_225533_a_(BlockState state, World world, BlockPos pos, PlayerEntity player, Hand hand, BlockRayTraceResult hit) {
        return func_149727_a(world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), player, hit.func_216354_b().ordinal(), 0.5F, 0.5F, 0.5F) ? ActionResultType.SUCCESS : ActionResultType.PASS;
    }
    /** onBlockActivated, 1.7.10: true when the block acted. */
    public boolean func_149727_a(World world, int x, int y, int z, EntityPlayer player, int side, float hitX, float hitY, float hitZ) { return false; }
    /** The block's bounds, 1.7.10: minX, minY, minZ, maxX, maxY, maxZ within its cell. */
    protected double field_149759_B, field_149760_C, field_149754_D, field_149755_E = 1, field_149756_F = 1, field_149757_G = 1;
    /** setBlockBounds, 1.7.10 */
    public final void func_149676_a(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        field_149759_B = minX; field_149760_C = minY; field_149754_D = minZ; field_149755_E = maxX; field_149756_F = maxY; field_149757_G = maxZ;
    }
    /** setBlockBoundsBasedOnState, 1.7.10 */
    public void func_149719_a(IBlockAccess world, int x, int y, int z) {}
    /** getCollisionBoundingBoxFromPool, 1.7.10: the bounds at the position; null for none. */
    public net.minecraft.util.AxisAlignedBB func_149668_a(World world, int x, int y, int z) {
        return net.minecraft.util.AxisAlignedBB.func_72330_a(x + field_149759_B, y + field_149760_C, z + field_149754_D, x + field_149755_E, y + field_149756_F, z + field_149757_G);
    }
    /** getRenderType, 1.7.10: -1 for blocks drawn by their tile entity's renderer. */
    public int func_149645_b() { return 0; }
    /** isOpaqueCube, 1.7.10 */
    public boolean func_149662_c() { return true; }
    /** renderAsNormalBlock, 1.7.10 */
    public boolean func_149686_d() { return true; }
    /** canPlaceBlockAt, 1.7.10: the cell can be replaced. */
    public boolean func_149742_c(World world, int x, int y, int z) { return world.func_180495_p(new BlockPos(x, y, z)).func_185904_a().func_76222_j(); }
    /** onNeighborBlockChange, 1.7.10: a block beside this one changed. */
    public void func_149695_a(World world, int x, int y, int z, Block neighbor) {}
    /** damageDropped, 1.7.10: the metadata of the item dropped. */
    public int func_149692_a(int meta) { return 0; }
    /** dropBlockAsItem, 1.7.10: the item getItemDropped names, with damageDropped's metadata. */
    public void func_149697_b(World world, int x, int y, int z, int meta, int fortune) { func_149690_a(world, x, y, z, meta, 1.0F, fortune); }
    /** dropBlockAsItemWithChance, 1.7.10: what the block drops goes into the world. */
    public void func_149690_a(World world, int x, int y, int z, int meta, float chance, int fortune) {
        Item item = func_149650_a(meta, world.field_73012_v, fortune);
        if (world.field_72995_K || item == null || item == Items.field_190931_a) return;
        world.func_217376_c(new net.minecraft.entity.item.ItemEntity(world, x + 0.5, y + 0.5, z + 0.5, new ItemStack(item, 1, func_149692_a(meta))));
    }
    /** collisionRayTrace, 1.7.10: where the segment hits the block's bounds, or null. */
    public net.minecraft.util.MovingObjectPosition func_149731_a(World world, int x, int y, int z, net.minecraft.util.Vec3 from, net.minecraft.util.Vec3 to) {
        func_149719_a(world, x, y, z);
        net.minecraft.util.MovingObjectPosition hit = net.minecraft.util.AxisAlignedBB.func_72330_a(x + field_149759_B, y + field_149760_C, z + field_149754_D,
            x + field_149755_E, y + field_149756_F, z + field_149757_G).func_72327_a(from, to);
        return hit == null ? null : new net.minecraft.util.MovingObjectPosition(x, y, z, hit.field_72310_e, hit.field_72307_f);
    }
    /** canPlaceBlockOnSide, 1.7.10 */
    public boolean func_149707_d(World world, int x, int y, int z, int side) { return true; }
    /** onBlockPlaced, 1.7.10: the metadata the block is placed with. */
    public int func_149660_a(World world, int x, int y, int z, int side, float hitX, float hitY, float hitZ, int meta) { return meta; }
    /** onBlockPlacedBy, 1.7.10 */
    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase placer, ItemStack stack) {}
    /** breakBlock, 1.7.10: the block at the position is being replaced by another. */
    public void func_149749_a(World world, int x, int y, int z, Block block, int meta) {}
    /** getPlayerRelativeBlockHardness, 1.7.10: the share of the block broken each tick; 0 for unbreakable blocks. */
    public float func_149737_a(EntityPlayer player, World world, int x, int y, int z) { return hardness < 0.0F ? 0.0F : 1.0F / hardness / 30.0F; }
    /** getMobilityFlag, 1.7.10: 0 pistons push it, 1 they break it, 2 they cannot move it. */
    public int func_149656_h() { return 0; }
    /** Forge 1.7.10: whether the entity (a wither, a dragon) may destroy the block. */
    public boolean canEntityDestroy(IBlockAccess world, int x, int y, int z, Entity entity) { return true; }
    /** Forge 1.7.10: a player takes the block away; true when it is gone. */
    public boolean removedByPlayer(World world, EntityPlayer player, int x, int y, int z, boolean willHarvest) { return world.func_147468_f(x, y, z); }
    /** Forge 1.7.10: an explosion takes the block. */
    public void onBlockExploded(World world, int x, int y, int z, Explosion explosion) { world.func_217377_a(new BlockPos(x, y, z), false); }
    /** getItemDropped, 1.7.10: the block's own item. */
    public Item func_149650_a(int meta, java.util.Random random, int fortune) { return func_199767_j(); }
    /** canDropFromExplosion, 1.7.10 */
    public boolean func_149659_a(Explosion explosion) { return true; }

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
    /** onEntityWalk: a 1.7.10 block acts through its own. */
    public void func_176199_a(World world, BlockPos pos, Entity entity) { func_149724_b(world, pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p(), entity); }
    /** onEntityWalking, 1.7.10 */
    public void func_149724_b(World world, int x, int y, int z, Entity entity) {}

    /** isNormalCube, 1.7.10: a solid full block. */
    public boolean func_149721_r() { return solid && material.func_76220_a(); }

    public boolean hasTileEntity(BlockState state) { return false; }
    /** hasTileEntity, Forge 1.7.10 */
    public boolean hasTileEntity(int metadata) { return hasTileEntity(func_176223_P()); }
    /** isReplaceable, Forge 1.7.10 */
    public boolean isReplaceable(IBlockAccess world, int x, int y, int z) { return material.func_76222_j(); }
    /** isLeaves, Forge 1.7.10 */
    public boolean isLeaves(IBlockAccess world, int x, int y, int z) { return material == Material.field_151584_j; }
    /** isFoliage, Forge 1.7.10 */
    public boolean isFoliage(IBlockAccess world, int x, int y, int z) { return false; }
    /** addCollisionBoxesToList, 1.7.10: a solid block's collision box (its bounds) where it meets the mask. */
    public void func_149743_a(World world, int x, int y, int z, net.minecraft.util.AxisAlignedBB mask, java.util.List<net.minecraft.util.AxisAlignedBB> list, Entity entity) {
        net.minecraft.util.AxisAlignedBB box = func_149668_a(world, x, y, z);
        if (material.func_76230_c() && box != null && box.func_72326_a(mask)) list.add(box);
    }
    /** getMaterial, 1.7.10 */
    public Material func_149688_o() { return material; }
    /** getLightOpacity: air lets all light through, water takes 3 from it, every other block all of it. */
    public int func_149717_k() { return this == Blocks.field_150350_a ? 0 : material.func_76224_d() ? 3 : 255; }
    /** getUnlocalizedName, 1.7.10: tile.<name>, from the registry name where none was set (the project's 1.16 names start with tile. already). */
    public String func_149739_a() { String path = getRegistryName() == null ? "unnamed" : getRegistryName().func_110623_a(); return field_149770_b != null ? field_149770_b : path.startsWith("tile.") ? path : "tile." + path; }
    /** getIdFromBlock, 1.7.10: the block's place in the block registry (air is 0). */
    public static int func_149682_b(Block block) {
        int id = 0;
        for (Block b : net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValues()) { if (b == block) return id; id++; }
        return -1;
    }
    /** getBlockById, 1.7.10: air for an id no block has. */
    public static Block func_149729_e(int id) {
        int i = 0;
        for (Block b : net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValues()) if (i++ == id) return b;
        return Blocks.field_150350_a;
    }
    public TileEntity createTileEntity(BlockState state, IBlockReader world) { return null; }

    /** getBlockFromItem, 1.7.10: the block an item places, or air. */
    public static Block func_149634_a(net.minecraft.item.Item item) { return item instanceof net.minecraft.item.ItemBlock ? ((net.minecraft.item.ItemBlock) item).field_150939_a : net.minecraft.block.Blocks.field_150350_a; }
    /** asItem */
    @Override public Item func_199767_j() {
        Item item = Item.field_179220_a.get(this);
        return item == null ? Items.field_190931_a : item;
    }

    @Override public String toString() { return "Block{" + getRegistryName() + "}"; }

    /** blockIcon, 1.7.10: no texture atlas is made here, so it stays unset. */
    protected net.minecraft.util.IIcon field_149761_L;
    /** getIcon, 1.7.10 */
    public net.minecraft.util.IIcon func_149691_a(int side, int meta) { return field_149761_L; }
    /** getMixedBrightnessForBlock, 1.7.10: the light at the position. */
    public int func_149677_c(IBlockAccess world, int x, int y, int z) { return world.func_72802_i(x, y, z, 0); }
}
