// Stand-in for Minecraft 1.16's PlayerEntity: a player of both generations (it extends the 1.7.10 EntityPlayer).
package net.minecraft.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.Direction;
import net.minecraft.util.Hand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;

public abstract class PlayerEntity extends EntityPlayer {
    public final PlayerInventory field_71071_by = new PlayerInventory(this);
    public final Container field_71069_bz;
    public Container field_71070_bA;
    public final PlayerAbilities field_71075_bZ = new PlayerAbilities();
    private final GameProfile profile;
    private boolean sneaking;

    public PlayerEntity(World world, GameProfile profile) {
        super(world);
        this.profile = profile;
        field_96093_i = profile.getId();
        // The game builds a player container with crafting and armour slots here; this one has no
        // slots and lets any player interact with it.
        field_71069_bz = new Container(null, 0) {
            @Override public boolean func_75145_c(PlayerEntity player) { return true; }
        };
        field_71070_bA = field_71069_bz;
    }

    @Override public GameProfile func_146103_bH() { return profile; }
    @Override public ITextComponent func_145748_c_() { return new StringTextComponent(profile.getName()); }
    /** isCreative */
    public boolean func_184812_l_() { return field_71075_bZ.field_75098_d; }
    @Override public boolean func_225608_bj_() { return sneaking; }
    public void func_226284_e_(boolean sneaking) { this.sneaking = sneaking; }
    /** hasPermissionLevel */
    public boolean func_211513_k(int level) { return func_184102_h() != null && func_184102_h().func_211833_a(profile) >= level; }
    /** canPlayerEdit */
    public boolean func_175151_a(BlockPos pos, Direction face, ItemStack stack) { return true; }

    @Override public ItemStack func_184586_b(Hand hand) { return hand == Hand.MAIN_HAND ? field_71071_by.func_70448_g() : field_71071_by.field_184439_c.get(0); }

    /** sendStatusMessage: the action bar when actionBar is set, else chat. */
    public void func_146105_b(ITextComponent text, boolean actionBar) {}
    /** openContainer */
    public OptionalInt func_213829_a(INamedContainerProvider provider) { return OptionalInt.empty(); }
    /** closeScreen */
    public void func_71053_j() { field_71070_bA = field_71069_bz; }

    /** writeToNBT: the entity's data, then the inventory, the held slot, the ender chest and the dimension. */
    @Override public void func_70109_d(NBTTagCompound nbt) {
        super.func_70109_d(nbt);
        nbt.func_218657_a("Inventory", field_71071_by.func_70442_a(new ListNBT()));
        nbt.func_74768_a("SelectedItemSlot", field_71071_by.field_70461_c);
        nbt.func_218657_a("EnderItems", func_71005_bN().func_70487_g());
        nbt.func_74778_a("Dimension", field_70170_p.func_234923_W_().func_240901_a_().toString());
    }
    @Override public void func_70020_e(CompoundNBT nbt) {
        super.func_70020_e(nbt);
        field_71071_by.func_70443_b(nbt.func_150295_c("Inventory", 10));
        field_71071_by.field_70461_c = nbt.func_74762_e("SelectedItemSlot");
        func_71005_bN().func_70486_a(nbt.func_150295_c("EnderItems", 10));
    }

    /** dropItem: the stack lands as an item entity at the player's feet. */
    public ItemEntity func_71019_a(ItemStack stack, boolean traceItem) {
        if (stack.func_190926_b()) return null;
        // The traceItem flag is ignored, and no pickup delay or throw motion is set, whereas the
        // game's dropItem sets a pickup delay, throws the stack forward and records the thrower
        // when traceItem is set.
        ItemEntity item = new ItemEntity(field_70170_p, func_226277_ct_(), func_226278_cu_() + 1.3, func_226281_cx_(), stack);
        field_70170_p.func_217376_c(item);
        return item;
    }
}
