// Stand-in for Forge 1.7.10's Configuration: typed settings in named categories, kept in a text file.
package net.minecraftforge.common.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The file holds categories "name {" ... "}" of entries "T:name=value" or lists "T:name <", one
 * entry a line, then ">". T is B, I, D or S; "#" starts a comment line; a name may be quoted.
 */
public class Configuration {
    private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z0-9._-]+");
    private static final Pattern ENTRY = Pattern.compile("[A-Za-z]:.*");

    private final File file;
    private Map<String, ConfigCategory> categories = new TreeMap<>();

    /** Reads the file at once if it exists, as load does. */
    public Configuration(File file) {
        this.file = file;
        load();
    }

    public File getConfigFile() {
        return file;
    }

    /**
     * Replaces everything in memory with the file's contents; a missing file reads as empty.
     * Comments are not kept: callers set them again. A malformed file throws
     * IllegalArgumentException and leaves the previous contents in place.
     */
    public void load() {
        Map<String, ConfigCategory> read = new TreeMap<>();
        try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            parse(in, read);
        } catch (NoSuchFileException e) {
            // Nothing saved yet.
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
        categories = read;
    }

    /** Writes every category, each property under its comment, in the format load reads; a failure is printed and the game goes on. */
    public void save() {
        try {
            if (file.getAbsoluteFile().getParentFile() != null) Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            try (BufferedWriter out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                out.write("# Configuration file\n\n");
                for (ConfigCategory category : categories.values()) if (!category.isChild()) category.write(out, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void parse(BufferedReader in, Map<String, ConfigCategory> read) throws IOException {
        ConfigCategory category = null;
        Property list = null;
        List<String> entries = new ArrayList<>();
        String line;
        for (int number = 1; (line = in.readLine()) != null; number++) {
            String text = line.trim();
            if (number == 1 && text.startsWith("\uFEFF")) text = text.substring(1).trim();
            if (list != null) {
                if (text.equals(">")) {
                    list.set(entries.toArray(new String[0]));
                    list = null;
                } else if (!text.isEmpty()) {
                    entries.add(text);
                }
                continue;
            }
            if (text.isEmpty() || text.startsWith("#")) continue;
            if (text.equals("}")) {
                if (category == null) throw malformed(number, line, "no category to close");
                category = null;
            } else if (ENTRY.matcher(text).matches()) {
                if (category == null) throw malformed(number, line, "entry outside a category");
                char type = text.charAt(0);
                if ("BIDS".indexOf(type) < 0) throw malformed(number, line, "unknown type " + type);
                int[] end = new int[1];
                String name = name(text, 2, "=<", end, number, line);
                int at = end[0];
                while (at < text.length() && text.charAt(at) == ' ') at++;
                if (at < text.length() && text.charAt(at) == '=') {
                    // The value is everything after '=' in the untrimmed line, so it reads back exactly as written.
                    String value = line.substring(line.indexOf(text) + at + 1);
                    category.properties.put(name, new Property(name, type, value));
                } else if (text.substring(at).equals("<")) {
                    list = new Property(name, type, new String[0]);
                    entries.clear();
                    category.properties.put(name, list);
                } else {
                    throw malformed(number, line, "expected = or <");
                }
            } else if (text.endsWith("{")) {
                if (category != null) throw malformed(number, line, "nested categories are not supported");
                int[] end = new int[1];
                String name = name(text, 0, "{", end, number, line);
                if (!text.substring(end[0]).trim().equals("{")) throw malformed(number, line, "expected {");
                category = read.get(name);
                if (category == null) read.put(name, category = new ConfigCategory(name));
            } else {
                throw malformed(number, line, "not a category, entry or comment");
            }
        }
        if (list != null || category != null) throw new IllegalArgumentException("Malformed config " + file + ": unexpected end of file");
    }

    /** Reads a quoted name, or an unquoted one up to any of the stop characters, from text at start. */
    private String name(String text, int start, String stops, int[] end, int number, String line) {
        if (start < text.length() && text.charAt(start) == '"') {
            int close = text.indexOf('"', start + 1);
            if (close < 0) throw malformed(number, line, "unclosed quote");
            end[0] = close + 1;
            return text.substring(start + 1, close);
        }
        int at = start;
        while (at < text.length() && stops.indexOf(text.charAt(at)) < 0) at++;
        end[0] = at;
        String name = text.substring(start, at).trim();
        if (name.isEmpty()) throw malformed(number, line, "missing name");
        return name;
    }

    private IllegalArgumentException malformed(int number, String line, String problem) {
        return new IllegalArgumentException("Malformed config " + file + " line " + number + " (" + problem + "): " + line);
    }

    public Property get(String category, String key, boolean defaultValue) {
        return get(category, key, 'B', Boolean.toString(defaultValue), null, null);
    }

    public Property get(String category, String key, int defaultValue) {
        return get(category, key, 'I', Integer.toString(defaultValue), null, null);
    }

    /** A stored int outside minValue..maxValue is replaced by the default; one that is no int reads as the default. */
    public Property get(String category, String key, int defaultValue, String comment, int minValue, int maxValue) {
        Property property = get(category, key, 'I', Integer.toString(defaultValue), null, comment);
        int value = property.getInt(defaultValue);
        if (value < minValue || value > maxValue) property.set(Integer.toString(defaultValue));
        return property;
    }

    public Property get(String category, String key, String defaultValue, String comment) {
        return get(category, key, 'S', defaultValue, null, comment);
    }

    public Property get(String category, String key, String[] defaultValues, String comment) {
        return get(category, key, 'S', null, defaultValues, comment);
    }

    /**
     * Returns the stored property, created with the default when missing or when a list is
     * stored where a single value is asked for or the other way round. A stored value of another
     * type letter is kept and takes the asked type. A non-null comment replaces the old one.
     */
    private Property get(String category, String key, char type, String value, String[] list, String comment) {
        ConfigCategory holder = getCategory(category);
        Property property = holder.get(key);
        if (property == null || property.isList() != (list != null)) {
            property = list == null ? new Property(key, type, value) : new Property(key, type, list);
            holder.properties.put(key, property);
        }
        property.type = type;
        if (comment != null) property.comment = comment;
        return property;
    }

    /** The category, created empty when missing. */
    public ConfigCategory getCategory(String category) {
        ConfigCategory holder = categories.get(category);
        if (holder == null) categories.put(category, holder = new ConfigCategory(category));
        return holder;
    }

    public void addCustomCategoryComment(String category, String comment) {
        getCategory(category).comment = comment;
    }

    /** In name order, the order they are written in. */
    public Set<String> getCategoryNames() {
        return Collections.unmodifiableSet(categories.keySet());
    }

    /** A name with a quote or line break could not be written and read back. */
    static String checkName(String name) {
        if (name == null || name.indexOf('"') >= 0 || name.indexOf('\n') >= 0 || name.indexOf('\r') >= 0)
            throw new IllegalArgumentException("Config name cannot be stored: " + name);
        return name;
    }

    static String quote(String name) {
        return PLAIN_NAME.matcher(name).matches() ? name : "\"" + name + "\"";
    }
}
