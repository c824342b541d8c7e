// Stand-in for Minecraft Forge 1.16's ForgeConfigSpec: typed config values, read from and written back to a TOML file.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LogManager.getLogger();

    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Host-only: reads the file if it exists, takes each present and valid value, keeps the
     * default for the rest, then writes the whole file back. A file that is not valid TOML is
     * moved aside to "name.bak" first.
     */
    public synchronized void load(Path file) {
        try {
            TomlParseResult toml = null;
            if (Files.exists(file)) {
                toml = Toml.parse(file);
                if (toml.hasErrors()) {
                    Path backup = file.resolveSibling(file.getFileName() + ".bak");
                    LOGGER.warn("Config file {} is not valid TOML ({}); moved to {}, defaults used", file, toml.errors().get(0), backup);
                    Files.move(file, backup, StandardCopyOption.REPLACE_EXISTING);
                    toml = null;
                }
            }
            for (ConfigValue<?> v : values) {
                Object raw = toml == null ? null : plain(toml.get(v.path));
                if (!v.load(raw)) LOGGER.warn("Config {}: invalid value {} for {}, default {} used", file, raw, String.join(".", v.path), v.defaultValue);
            }
            write(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Arrays become lists, and whole numbers in them Integers when they fit. */
    private static Object plain(Object raw) {
        if (!(raw instanceof TomlArray)) return raw;
        List<Object> list = new ArrayList<>();
        for (Object o : ((TomlArray) raw).toList()) {
            Object e = plain(o);
            list.add(e instanceof Long && (Long) e == ((Long) e).intValue() ? (Object) ((Long) e).intValue() : e);
        }
        return list;
    }

    /** Returns raw as the given type, widening or narrowing numbers where no value is lost; null if it is not one. */
    private static Object convert(Object raw, Class<?> type) {
        if (raw instanceof Number && !type.isInstance(raw)) {
            Number n = (Number) raw;
            if (type == Double.class) return n.doubleValue();
            if (type == Long.class && raw instanceof Integer) return n.longValue();
            if (type == Integer.class && raw instanceof Long && n.longValue() == n.intValue()) return n.intValue();
        }
        return type.isInstance(raw) ? raw : null;
    }

    private void write(Path file) throws IOException {
        Map<List<String>, List<ConfigValue<?>>> tables = new LinkedHashMap<>();
        tables.put(Collections.<String>emptyList(), new ArrayList<>()); // root keys must precede every header
        for (ConfigValue<?> v : values) {
            tables.computeIfAbsent(v.path.subList(0, v.path.size() - 1), k -> new ArrayList<>()).add(v);
        }
        StringBuilder out = new StringBuilder();
        for (Map.Entry<List<String>, List<ConfigValue<?>>> table : tables.entrySet()) {
            if (!table.getKey().isEmpty()) {
                StringBuilder header = new StringBuilder();
                for (String part : table.getKey()) header.append(header.length() == 0 ? "" : ".").append(key(part));
                out.append('[').append(header).append("]\n");
            }
            for (ConfigValue<?> v : table.getValue()) {
                for (String c : v.comment) {
                    for (String line : c.split("\n", -1)) out.append("# ").append(line).append('\n');
                }
                out.append(key(v.path.get(v.path.size() - 1))).append(" = ").append(toml(v.get())).append("\n\n");
            }
        }
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Files.write(file, out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String key(String key) {
        return key.matches("[A-Za-z0-9_-]+") ? key : quote(key);
    }

    private static String toml(Object value) {
        if (value instanceof String) return quote((String) value);
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return Double.isNaN(d) ? "nan" : Double.isInfinite(d) ? (d > 0 ? "inf" : "-inf") : Double.toString(d);
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object o : (List<?>) value) out.append(out.length() == 1 ? "" : ", ").append(toml(o));
            return out.append(']').toString();
        }
        return String.valueOf(value);
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20 || c == 0x7f) out.append(String.format("\\u%04x", (int) c));
                    else out.append(c);
            }
        }
        return out.append('"').toString();
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Set<List<String>> paths = new HashSet<>();
        private final List<String> path = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder push(String section) {
            path.add(section);
            return this;
        }

        public Builder pop() {
            // An empty path throws IllegalStateException here; Forge's pop throws
            // IllegalArgumentException.
            if (path.isEmpty()) throw new IllegalStateException("pop() without push()");
            path.remove(path.size() - 1);
            return this;
        }

        /** Comment lines for the next value defined. */
        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return define(key, defaultValue, o -> true);
        }

        public <T> ConfigValue<T> define(String key, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(key(key), defaultValue, defaultValue.getClass(), validator, comment()));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(key(key), defaultValue, comment()));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(key(key), defaultValue, range(min, max), comment(min, max)));
        }

        public LongValue defineInRange(String key, long defaultValue, long min, long max) {
            return add(new LongValue(key(key), defaultValue, range(min, max), comment(min, max)));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(key(key), defaultValue, range(min, max), comment(min, max)));
        }

        /** A list whose every element must pass the validator. */
        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            Predicate<Object> all = o -> {
                for (Object e : (List<?>) o) {
                    if (!elementValidator.test(e)) return false;
                }
                return true;
            };
            return add(new ConfigValue<List<? extends T>>(key(key), defaultValue, List.class, all, comment()));
        }

        public ForgeConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("push() without pop(): " + path);
            return new ForgeConfigSpec(new ArrayList<>(values));
        }

        private List<String> key(String key) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            if (!paths.add(full)) throw new IllegalArgumentException("Config key defined twice: " + String.join(".", full));
            return Collections.unmodifiableList(full);
        }

        private String[] comment() {
            String[] lines = comment;
            comment = new String[0];
            return lines;
        }

        private String[] comment(Object min, Object max) {
            String[] lines = comment();
            String[] withRange = Arrays.copyOf(lines, lines.length + 1);
            // Always "min ~ max"; Forge writes "> min" or "< max" for an int range whose bound is
            // Integer.MAX_VALUE or Integer.MIN_VALUE.
            withRange[lines.length] = "Range: " + min + " ~ " + max;
            return withRange;
        }

        private static <V extends Comparable<V>> Predicate<Object> range(V min, V max) {
            return o -> {
                @SuppressWarnings("unchecked") V v = (V) o;
                return v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
            };
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Class<?> type;
        private final Predicate<Object> validator;
        private final String[] comment;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, Class<?> type, Predicate<Object> validator, String[] comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.type = type;
            this.validator = validator;
            this.comment = comment;
            this.value = defaultValue;
        }

        /** The loaded value, or the default before a file is loaded. */
        public T get() {
            return value;
        }

        /**
         * Only the field changes: the next load(file) reads the file over it before writing, so
         * the value never reaches disk; Forge's set stores it in the loaded config, so saving that
         * config keeps it.
         */
        public void set(T value) {
            this.value = value;
        }

        /** Takes raw when present and valid, else the default; false when raw was present but invalid. */
        @SuppressWarnings("unchecked")
        boolean load(Object raw) {
            Object v = raw == null ? null : convert(raw, type);
            boolean valid = v != null && validator.test(v);
            value = valid ? (T) (v instanceof List ? Collections.unmodifiableList((List<?>) v) : v) : defaultValue;
            return valid || raw == null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String[] comment) {
            super(path, defaultValue, Boolean.class, o -> true, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, Predicate<Object> range, String[] comment) {
            super(path, defaultValue, Integer.class, range, comment);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, Predicate<Object> range, String[] comment) {
            super(path, defaultValue, Long.class, range, comment);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, Predicate<Object> range, String[] comment) {
            super(path, defaultValue, Double.class, range, comment);
        }
    }
}
