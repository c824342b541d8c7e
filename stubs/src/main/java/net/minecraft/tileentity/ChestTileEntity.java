// Stand-in for Minecraft 1.16's ChestTileEntity: 27 slots shown in a chest menu.
package net.minecraft.tileentity;

import net.minecraft.block.BlockState;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.inventory.container.INamedContainerProvider;
import net.minecraft.inventory.container.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.nbt.ListNBT;
import net.minecraft.util.NonNullList;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class ChestTileEntity extends TileEntity implements IInventory, INamedContainerProvider {
    /** The chest menu's type: the client's copy reads no extra data. */
    public static final ContainerType<Container> MENU = new ContainerType<>((id, inventory, data) -> menu(id, new ChestTileEntity(), inventory));
    private final NonNullList<ItemStack> items = NonNullList.func_191197_a(27, ItemStack.field_190927_a);

    public ChestTileEntity() { this(TileEntityType.field_200971_b); }
    protected ChestTileEntity(TileEntityType<?> type) { super(type); }

    /** getDefaultName */
    protected ITextComponent func_213907_g() { return new TranslationTextComponent("container.chest"); }
    @Override public ITextComponent func_145748_c_() { return func_213907_g(); }

    @Override public int func_70302_i_() { return items.size(); }
    @Override public ItemStack func_70301_a(int slot) { return items.get(slot); }
    @Override public void func_70299_a(int slot, ItemStack stack) { items.set(slot, stack); }

    @Override public Container func_213839_a_(int id, PlayerInventory inventory, PlayerEntity player) { return menu(id, this, inventory); }

    private static Container menu(int id, IInventory chest, PlayerInventory inventory) {
        Container menu = new Container(MENU, id) {
            // Always true, unlike Minecraft, where the chest must stay in place and within 8
            // blocks of the player.
            @Override public boolean func_75145_c(PlayerEntity player) { return true; }
        };
        for (int i = 0; i < chest.func_70302_i_(); i++) menu.field_75151_b.add(new Slot(chest, i, 0, 0));
        // Adds all the player's slots, armor and offhand too, while Minecraft's chest menu adds
        // only the 36 main and hotbar ones.
        for (int i = 0; i < inventory.func_70302_i_(); i++) menu.field_75151_b.add(new Slot(inventory, i, 0, 0));
        return menu;
    }

    @Override public void func_230337_a_(BlockState state, CompoundNBT nbt) {
        super.func_230337_a_(state, nbt);
        ListNBT list = nbt.func_150295_c("Items", 10);
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.field_190927_a);
        for (int i = 0; i < list.size(); i++) {
            CompoundNBT slot = list.func_150305_b(i);
            int index = slot.func_74762_e("Slot");
            if (index >= 0 && index < items.size()) items.set(index, ItemStack.func_199557_a(slot));
        }
    }
    @Override public CompoundNBT func_189515_b(CompoundNBT nbt) {
        super.func_189515_b(nbt);
        ListNBT list = new ListNBT();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).func_190926_b()) continue;
            CompoundNBT slot = items.get(i).func_77955_b(new CompoundNBT());
            // Slot is written as an int, while Minecraft writes it as a byte.
            slot.func_74768_a("Slot", i);
            list.add(slot);
        }
        nbt.func_218657_a("Items", list);
        return nbt;
    }
}
