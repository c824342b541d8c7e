// Stand-in for Minecraft 1.16's NBT: the compound tag (type 10), a map of named tags.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class CompoundNBT implements INBT {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");

    final Map<String, INBT> tags;

    public CompoundNBT() {
        tags = new LinkedHashMap<>();
    }

    /** A compound over another one's tags: the 1.7.10 view of a 1.16 compound. */
    CompoundNBT(Map<String, INBT> tags) {
        this.tags = tags;
    }

    @Override
    public byte func_74732_a() {
        return 10;
    }

    @Override
    public CompoundNBT func_74737_b() {
        CompoundNBT copy = new CompoundNBT();
        for (Map.Entry<String, INBT> e : tags.entrySet()) copy.tags.put(e.getKey(), e.getValue().func_74737_b());
        return copy;
    }

    /** The live key set. */
    public boolean isEmpty() { return func_150296_c().isEmpty(); }

    public Set<String> func_150296_c() {
        return tags.keySet();
    }

    /** Whether the key is present. */
    public boolean func_74764_b(String key) {
        return tags.containsKey(key);
    }

    /** Whether the key holds a tag of the type id; 99 matches any numeric tag. */
    public boolean func_150297_b(String key, int type) {
        INBT tag = tags.get(key);
        if (tag == null) return false;
        return tag.func_74732_a() == type || type == 99 && tag instanceof NumberNBT;
    }

    /** The tag under the key, or null. */
    public INBT func_74781_a(String key) {
        return tags.get(key);
    }

    /** Puts a tag and returns the one it replaced, or null. */
    public INBT func_218657_a(String key, INBT tag) {
        if (key == null || tag == null) throw new NullPointerException("key and tag must not be null");
        return tags.put(key, tag);
    }

    /** Removes the key. */
    public void func_82580_o(String key) {
        tags.remove(key);
    }

    /** Copies every tag of the other compound in, merging nested compounds. */
    public CompoundNBT func_197643_a(CompoundNBT other) {
        for (Map.Entry<String, INBT> e : other.tags.entrySet()) {
            INBT mine = tags.get(e.getKey());
            if (e.getValue() instanceof CompoundNBT && mine instanceof CompoundNBT) {
                ((CompoundNBT) mine).func_197643_a((CompoundNBT) e.getValue());
            } else {
                tags.put(e.getKey(), e.getValue().func_74737_b());
            }
        }
        return this;
    }

    public void func_74757_a(String key, boolean value) {
        func_218657_a(key, new ByteNBT((byte) (value ? 1 : 0)));
    }

    /** getByteArray: empty when absent. */
    public byte[] func_74770_j(String key) { INBT tag = tags.get(key); return tag instanceof ByteArrayNBT ? ((ByteArrayNBT) tag).func_150292_c() : new byte[0]; }

    /** setByteArray */
    public void func_74773_a(String key, byte[] value) { func_218657_a(key, new ByteArrayNBT(value)); }
    /** setIntArray */
    public void func_74783_a(String key, int[] value) { func_218657_a(key, new IntArrayNBT(value)); }

    public void func_74774_a(String key, byte value) {
        func_218657_a(key, new ByteNBT(value));
    }

    public void func_74777_a(String key, short value) {
        func_218657_a(key, new ShortNBT(value));
    }

    public void func_74768_a(String key, int value) {
        func_218657_a(key, new IntNBT(value));
    }

    public void func_74772_a(String key, long value) {
        func_218657_a(key, new LongNBT(value));
    }

    public void func_74776_a(String key, float value) {
        func_218657_a(key, new FloatNBT(value));
    }

    public void func_74780_a(String key, double value) {
        func_218657_a(key, new DoubleNBT(value));
    }

    public void func_74778_a(String key, String value) {
        func_218657_a(key, new StringNBT(value));
    }

    private NumberNBT number(String key) {
        INBT tag = tags.get(key);
        return tag instanceof NumberNBT ? (NumberNBT) tag : new IntNBT(0);
    }

    /** A numeric tag read as a boolean (byte value not 0); false when missing. */
    public boolean func_74767_n(String key) {
        return number(key).func_150290_f() != 0;
    }

    public byte func_74771_c(String key) {
        return number(key).func_150290_f();
    }

    public short func_74765_d(String key) {
        return (short) number(key).func_150287_d();
    }

    public int func_74762_e(String key) {
        return number(key).func_150287_d();
    }

    public long func_74763_f(String key) {
        return number(key).func_150291_c();
    }

    public float func_74760_g(String key) {
        return number(key).func_150288_h();
    }

    public double func_74769_h(String key) {
        return number(key).func_150286_g();
    }

    /** The string under the key, or "". */
    public String func_74779_i(String key) {
        INBT tag = tags.get(key);
        return tag instanceof StringNBT ? tag.func_150285_a_() : "";
    }

    /** The stored compound under the key, or a new empty one (not stored). */
    public CompoundNBT func_74775_l(String key) {
        INBT tag = tags.get(key);
        return tag instanceof CompoundNBT ? (CompoundNBT) tag : new CompoundNBT();
    }

    /** The stored list under the key if it is empty or holds the type id, else a new empty list. */
    public ListNBT func_150295_c(String key, int type) {
        INBT tag = tags.get(key);
        if (tag instanceof ListNBT && (((ListNBT) tag).isEmpty() || ((ListNBT) tag).elementType() == type)) {
            return (ListNBT) tag;
        }
        return new ListNBT();
    }

    void write(DataOutput out) throws IOException {
        for (Map.Entry<String, INBT> e : tags.entrySet()) {
            out.writeByte(e.getValue().func_74732_a());
            out.writeUTF(e.getKey());
            CompressedStreamTools.write(e.getValue(), out);
        }
        out.writeByte(0);
    }

    static CompoundNBT read(DataInput in, int depth) throws IOException {
        CompoundNBT tag = new CompoundNBT();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, CompressedStreamTools.read(type, in, depth + 1));
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundNBT && tags.equals(((CompoundNBT) o).tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, INBT> e : tags.entrySet()) {
            if (b.length() > 1) b.append(',');
            String key = e.getKey();
            b.append(PLAIN_KEY.matcher(key).matches() ? key : StringNBT.quote(key)).append(':').append(e.getValue());
        }
        return b.append('}').toString();
    }
}
