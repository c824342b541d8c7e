// Stand-in for Minecraft 1.16's NBT: the string tag (type 8).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringNBT implements INBT {
    private final String value;

    StringNBT(String value) {
        if (value == null) throw new NullPointerException("value");
        this.value = value;
    }

    @Override
    public byte func_74732_a() {
        return 8;
    }

    @Override
    public StringNBT func_74737_b() {
        return this;
    }

    @Override
    public String func_150285_a_() {
        return value;
    }

    void write(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    /** The text in double quotes, with backslashes and double quotes escaped. */
    static String quote(String text) {
        // This stub always uses double quotes, while the game uses single quotes when the text's
        // first quote character is a double quote.
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringNBT && value.equals(((StringNBT) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }
}
