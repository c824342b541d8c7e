// Stand-in for Minecraft 1.16's NBT: the parser of SNBT text such as {name:"a",count:3b,list:[1,2]}.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Parses SNBT with a hand-written reader that also rejects nesting past 512 levels.
 */
public final class JsonToNBT {
    private static final int MAX_DEPTH = 512;
    private static final Pattern INTEGER = Pattern.compile("[-+]?\\d+[bBsSlL]?");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?|NaN|Infinity)[fFdD]?");

    private final String text;
    private int pos;

    private JsonToNBT(String text) {
        this.text = text;
    }

    /** Parses SNBT text holding one compound. */
    public static CompoundNBT func_180713_a(String text) throws CommandSyntaxException {
        JsonToNBT parser = new JsonToNBT(text);
        parser.skip();
        CompoundNBT tag = parser.compound(0);
        parser.skip();
        if (parser.pos < text.length()) throw parser.error("Unexpected trailing text");
        return tag;
    }

    /** getTagFromJson, 1.7.10: the compound, or NBTException for text that is not one. */
    public static NBTBase func_150315_a(String text) throws NBTException {
        try { return NBTTagCompound.of(func_180713_a(text)); } catch (CommandSyntaxException e) { throw new NBTException(e.getMessage()); }
    }

    private CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(new LiteralMessage(message + " at position " + pos + ": " + text)).create();
    }

    private void skip() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean at(char c) {
        skip();
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        if (!at(c)) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean plain(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private CompoundNBT compound(int depth) throws CommandSyntaxException {
        if (depth > MAX_DEPTH) throw error("Tags nested too deeply");
        expect('{');
        CompoundNBT tag = new CompoundNBT();
        if (at('}')) {
            pos++;
            return tag;
        }
        do {
            boolean quotedKey = at('"') || at('\'');
            String key = quotedKey ? quoted() : unquoted();
            // A quoted empty key is accepted here, and a comma right before the closing brace
            // fails as a missing key, whereas Minecraft rejects every empty key and allows that
            // trailing comma.
            if (!quotedKey && key.isEmpty()) throw error("Expected a key");
            expect(':');
            tag.func_218657_a(key, value(depth + 1));
        } while (comma());
        expect('}');
        return tag;
    }

    private boolean comma() {
        if (!at(',')) return false;
        pos++;
        return true;
    }

    private INBT value(int depth) throws CommandSyntaxException {
        skip();
        if (at('{')) return compound(depth);
        if (at('[')) return listOrArray(depth);
        if (at('"') || at('\'')) return new StringNBT(quoted());
        String token = unquoted();
        if (token.isEmpty()) throw error("Expected a value");
        INBT tag = typed(token);
        return tag != null ? tag : new StringNBT(token);
    }

    /** The number or boolean an unquoted token stands for, or null for a plain string. */
    private static INBT typed(String token) {
        if (token.equalsIgnoreCase("true")) return new ByteNBT((byte) 1);
        if (token.equalsIgnoreCase("false")) return new ByteNBT((byte) 0);
        try {
            char last = Character.toLowerCase(token.charAt(token.length() - 1));
            String digits = Character.isLetter(last) ? token.substring(0, token.length() - 1) : token;
            // Leading zeros pass here, so 007 becomes the int 7, while Minecraft keeps such a
            // token as a string.
            if (INTEGER.matcher(token).matches()) {
                switch (last) {
                    case 'b': return new ByteNBT(Byte.parseByte(digits));
                    case 's': return new ShortNBT(Short.parseShort(digits));
                    case 'l': return new LongNBT(Long.parseLong(digits));
                    default: return new IntNBT(Integer.parseInt(digits));
                }
            }
            // An unsuffixed exponent without a point, such as 1e3, becomes the double 1000.0 here,
            // and NaN or Infinity with an f or d suffix become numbers, while Minecraft leaves
            // these tokens as strings.
            if (DECIMAL.matcher(token).matches()) {
                if (last == 'f') return new FloatNBT(Float.parseFloat(digits));
                if (last == 'd' || !token.endsWith("NaN") && !token.endsWith("Infinity")) return new DoubleNBT(Double.parseDouble(digits));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private INBT listOrArray(int depth) throws CommandSyntaxException {
        if (depth > MAX_DEPTH) throw error("Tags nested too deeply");
        expect('[');
        if (pos + 1 < text.length() && "BIL".indexOf(text.charAt(pos)) >= 0 && text.charAt(pos + 1) == ';') {
            char kind = text.charAt(pos);
            pos += 2;
            return array(kind, depth);
        }
        ListNBT list = new ListNBT();
        if (!at(']')) {
            do {
                int start = pos;
                INBT element = value(depth + 1);
                if (!list.isEmpty() && element.func_74732_a() != list.elementType()) {
                    pos = start;
                    throw error("Mixed element types in list");
                }
                list.add(element);
            } while (comma());
        }
        expect(']');
        return list;
    }

    private INBT array(char kind, int depth) throws CommandSyntaxException {
        byte type = (byte) (kind == 'B' ? 1 : kind == 'I' ? 3 : 4);
        List<NumberNBT> values = new ArrayList<>();
        if (!at(']')) {
            do {
                int start = pos;
                INBT element = value(depth + 1);
                if (element.func_74732_a() != type) {
                    pos = start;
                    throw error("Wrong element type in [" + kind + ";] array");
                }
                values.add((NumberNBT) element);
            } while (comma());
        }
        expect(']');
        if (kind == 'B') {
            byte[] out = new byte[values.size()];
            for (int i = 0; i < out.length; i++) out[i] = values.get(i).func_150290_f();
            return new ByteArrayNBT(out);
        }
        if (kind == 'I') {
            int[] out = new int[values.size()];
            for (int i = 0; i < out.length; i++) out[i] = values.get(i).func_150287_d();
            return new IntArrayNBT(out);
        }
        long[] out = new long[values.size()];
        for (int i = 0; i < out.length; i++) out[i] = values.get(i).func_150291_c();
        return new LongArrayNBT(out);
    }

    private String unquoted() {
        int start = pos;
        while (pos < text.length() && plain(text.charAt(pos))) pos++;
        return text.substring(start, pos);
    }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) return b.toString();
            if (c == '\\') {
                if (pos >= text.length()) break;
                char next = text.charAt(pos++);
                // Either quote character may be escaped in either kind of string, while
                // Minecraft's reader accepts only the backslash and the enclosing quote.
                if (next != '\\' && next != '"' && next != '\'') {
                    pos -= 2;
                    throw error("Invalid escape \\" + next);
                }
                c = next;
            }
            b.append(c);
        }
        throw error("Unclosed quoted string");
    }
}
