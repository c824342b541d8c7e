// Stand-in for Forge 1.7.10's config Property: one typed entry of a Configuration, a single value or a list.
package net.minecraftforge.common.config;

public class Property {
    /** Written above the entry; null writes no comment. */
    public String comment;

    final String name;
    /** Type letter written before the name: B, I, D or S. */
    char type;
    private String value;
    private String[] list;

    Property(String name, char type, String value) {
        this.name = Configuration.checkName(name);
        this.type = type;
        set(value);
    }

    Property(String name, char type, String[] list) {
        this.name = Configuration.checkName(name);
        this.type = type;
        set(list);
    }

    boolean isList() {
        return list != null;
    }

    /** The value when it reads as true or false (any case), else the given default. */
    public boolean getBoolean(boolean defaultValue) {
        String text = value == null ? "" : value.trim();
        if ("true".equalsIgnoreCase(text)) return true;
        if ("false".equalsIgnoreCase(text)) return false;
        return defaultValue;
    }

    /** The value when it reads as an int, else the given default. */
    public int getInt(int defaultValue) {
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The single value as written; null for a list. */
    public String getString() {
        return value;
    }

    /** A copy of the list; null for a single value. */
    public String[] getStringList() {
        return list == null ? null : list.clone();
    }

    /** Makes this a single value. A line break could not be read back, so it is refused. */
    public void set(String value) {
        if (value == null || value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0)
            throw new IllegalArgumentException("Config value cannot be stored: " + value);
        this.value = value;
        this.list = null;
    }

    /**
     * Makes this a list. Entries are read back one trimmed line each until a line ">", so empty,
     * untrimmed or multi-line entries and ">" itself are refused.
     */
    public void set(String[] values) {
        String[] copy = values.clone();
        for (String entry : copy) {
            if (entry == null || entry.isEmpty() || !entry.trim().equals(entry) || entry.equals(">")
                    || entry.indexOf('\n') >= 0 || entry.indexOf('\r') >= 0)
                throw new IllegalArgumentException("Config list entry cannot be stored: " + entry);
        }
        this.list = copy;
        this.value = null;
    }
}
