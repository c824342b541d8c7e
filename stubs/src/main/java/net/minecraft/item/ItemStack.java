// Stand-in for Minecraft's ItemStack: an item, a count (1.7.10's stackSize), a damage value (1.7.10's metadata) and a tag, saved in the 1.7.10 form.
package net.minecraft.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResultType;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.world.World;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack((IItemProvider) null);
    private final Item item;
    /** stackSize: the count, in both generations */
    public int field_77994_a;
    /** stackTagCompound, 1.7.10 */
    public NBTTagCompound field_77990_d;
    private int damage;

    public ItemStack(IItemProvider item) { this(item, 1); }
    public ItemStack(IItemProvider item, int count) { this.item = item == null ? null : item.func_199767_j(); this.field_77994_a = count; }
    public ItemStack(IItemProvider item, int count, int meta) { this(item, count); damage = meta; }

    /** read: the numeric id of 1.7.10 saves, or a registry name. */
    public static ItemStack func_199557_a(CompoundNBT nbt) {
        Item item = nbt.func_150297_b("id", 8) ? ForgeRegistries.ITEMS.getValue(new ResourceLocation(nbt.func_74779_i("id"))) : Item.func_150899_d(nbt.func_74762_e("id"));
        if (item == null || item == Items.field_190931_a) return field_190927_a;
        ItemStack stack = new ItemStack(item, nbt.func_74762_e("Count"), Math.max(0, nbt.func_74762_e("Damage")));
        if (nbt.func_150297_b("tag", 10)) stack.field_77990_d = NBTTagCompound.of(nbt.func_74775_l("tag"));
        return stack;
    }
    /** loadItemStackFromNBT: null when the item is unknown. */
    public static ItemStack func_77949_a(NBTTagCompound nbt) {
        ItemStack stack = func_199557_a(nbt);
        return stack == field_190927_a ? null : stack;
    }
    /** write (writeToNBT in 1.7.10): numeric id, byte count, short damage and the tag. */
    public <T extends CompoundNBT> T func_77955_b(T nbt) {
        nbt.func_74777_a("id", (short) Item.func_150891_b(func_77973_b()));
        nbt.func_74774_a("Count", (byte) field_77994_a);
        nbt.func_74777_a("Damage", (short) damage);
        if (field_77990_d != null) nbt.func_218657_a("tag", field_77990_d.func_74737_b());
        return nbt;
    }
    /** isItemEqual: the same item and metadata. */
    public boolean func_77969_a(ItemStack other) { return other != null && item == other.item && damage == other.damage; }
    /** areItemStackTagsEqual */
    public static boolean func_77970_a(ItemStack a, ItemStack b) { return a == null ? b == null : b != null && java.util.Objects.equals(a.field_77990_d, b.field_77990_d); }

    /** getItem */
    public Item func_77973_b() { return func_190926_b() ? Items.field_190931_a : item; }
    /** isEmpty */
    public boolean func_190926_b() { return this == field_190927_a || item == null || item == Items.field_190931_a || field_77994_a <= 0; }
    public int func_190916_E() { return func_190926_b() ? 0 : field_77994_a; }
    public void func_190920_e(int count) { this.field_77994_a = count; }
    public void func_190917_f(int amount) { field_77994_a += amount; }
    public void func_190918_g(int amount) { field_77994_a -= amount; }
    public int func_77976_d() { return func_77973_b().func_77639_j(); }
    /** getItemDamage, 1.7.10's metadata */
    public int func_77960_j() { return func_77952_i(); }
    /** splitStack: takes amount off into a new stack. */
    public ItemStack func_77979_a(int amount) {
        ItemStack split = func_77946_l();
        split.field_77994_a = Math.min(amount, field_77994_a);
        field_77994_a -= split.field_77994_a;
        return split;
    }
    /** copyItemStack: null stays null. */
    public static ItemStack func_77944_b(ItemStack stack) { return stack == null ? null : stack.func_77946_l(); }
    /** getDamage */
    public int func_77952_i() { return damage; }
    /** setDamage */
    public void func_196085_b(int damage) { this.damage = Math.max(0, damage); }

    public boolean func_77942_o() { return field_77990_d != null; }
    public NBTTagCompound func_77978_p() { return field_77990_d; }
    public void func_77982_d(CompoundNBT tag) { field_77990_d = NBTTagCompound.of(tag); }
    /** getOrCreateTag */
    public CompoundNBT func_196082_o() { if (field_77990_d == null) field_77990_d = new NBTTagCompound(); return field_77990_d; }
    public ItemStack func_77946_l() {
        if (func_190926_b()) return field_190927_a;
        ItemStack copy = new ItemStack(item, field_77994_a, damage);
        if (field_77990_d != null) copy.field_77990_d = field_77990_d.func_74737_b();
        return copy;
    }

    /** getDisplayName: the custom name, else the registry name. */
    public ITextComponent func_200301_q() {
        CompoundNBT display = field_77990_d == null ? null : field_77990_d.func_74775_l("display");
        return new StringTextComponent(display != null && display.func_74764_b("Name") ? display.func_74779_i("Name") : String.valueOf(func_77973_b().getRegistryName()));
    }
    /** setDisplayName */
    public ItemStack func_200302_a(ITextComponent name) {
        CompoundNBT display = func_196082_o().func_74775_l("display");
        display.func_74778_a("Name", name.getString());
        field_77990_d.func_218657_a("display", display);
        return this;
    }

    /**
     * onItemUse, with Forge's placement hook: block changes made by the use are captured, posted as
     * one place event (or a multi-place event), and undone when that event is cancelled.
     */
    public ActionResultType func_196084_a(ItemUseContext context) {
        World world = context.func_195991_k();
        PlayerEntity player = context.func_195999_j();
        int before = field_77994_a;
        CompoundNBT tagBefore = field_77990_d == null ? null : field_77990_d.func_74737_b();
        if (!world.field_72995_K) world.captureBlockSnapshots = true;
        ActionResultType result;
        try { result = func_77973_b().func_195939_a(context); } finally { world.captureBlockSnapshots = false; }
        List<BlockSnapshot> placed = new ArrayList<>(world.capturedBlockSnapshots);
        world.capturedBlockSnapshots.clear();
        if (result.func_226246_a_() && !placed.isEmpty()) {
            boolean cancelled = placed.size() > 1
                ? ForgeEventFactory.onMultiBlockPlace(player, placed, context.func_196000_l())
                : ForgeEventFactory.onBlockPlace(player, placed.get(0), context.func_196000_l());
            if (cancelled) {
                for (int i = placed.size() - 1; i >= 0; i--) placed.get(i).restore(true, false);
                field_77994_a = before;
                field_77990_d = NBTTagCompound.of(tagBefore);
                return ActionResultType.FAIL;
            }
        }
        return result;
    }

    @Override public String toString() { return func_190916_E() + " " + func_77973_b().getRegistryName(); }
}
