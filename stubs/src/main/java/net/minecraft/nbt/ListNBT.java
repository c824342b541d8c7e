// Stand-in for Minecraft 1.16's NBT: the list tag (type 9), whose elements share one tag type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListNBT extends AbstractList<INBT> implements INBT {
    final List<INBT> items;

    public ListNBT() {
        items = new ArrayList<>();
    }

    /** A list over another one's elements: the 1.7.10 view of a 1.16 list. */
    ListNBT(List<INBT> items) {
        this.items = items;
    }

    @Override
    public byte func_74732_a() {
        return 9;
    }

    @Override
    public ListNBT func_74737_b() {
        ListNBT copy = new ListNBT();
        for (INBT tag : items) copy.items.add(tag.func_74737_b());
        return copy;
    }

    /** The type id of the elements; 0 while the list is empty. */
    byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).func_74732_a();
    }

    /** The compound at the index, or a new empty compound when it is out of range or not a compound. */
    public CompoundNBT func_150305_b(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundNBT) {
            return (CompoundNBT) items.get(index);
        }
        return new CompoundNBT();
    }

    private void check(INBT tag, boolean replacesOnlyElement) {
        if (tag == null) throw new NullPointerException("tag");
        if (!items.isEmpty() && !replacesOnlyElement && tag.func_74732_a() != elementType()) {
            throw new IllegalArgumentException("Tag type " + tag.func_74732_a() + " does not match list type " + elementType());
        }
    }

    @Override
    public INBT get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public INBT set(int index, INBT tag) {
        check(tag, items.size() == 1 && index == 0);
        return items.set(index, tag);
    }

    @Override
    public void add(int index, INBT tag) {
        check(tag, false);
        items.add(index, tag);
    }

    @Override
    public INBT remove(int index) {
        return items.remove(index);
    }

    void write(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(items.size());
        for (INBT tag : items) CompressedStreamTools.write(tag, out);
    }

    static ListNBT read(DataInput in, int depth) throws IOException {
        byte type = in.readByte();
        int length = in.readInt();
        if (length < 0 || type == 0 && length > 0) throw new IOException("Bad list header: type " + type + ", length " + length);
        ListNBT list = new ListNBT();
        for (int i = 0; i < length; i++) list.items.add(CompressedStreamTools.read(type, in, depth + 1));
        return list;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) b.append(i == 0 ? "" : ",").append(items.get(i));
        return b.append(']').toString();
    }
}
