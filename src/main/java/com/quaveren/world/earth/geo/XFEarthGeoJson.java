package com.quaveren.world.earth.geo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/** JSON, hashing and record reading shared by the geographic import, its datasets and selections. */
public final class XFEarthGeoJson {
    /** Field order follows the classes, so the same object always gives the same text. */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private XFEarthGeoJson() {}

    public static MessageDigest digest() {
        try { return MessageDigest.getInstance("SHA-256"); } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    public static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder(bytes.length * 2);
        for (byte x : bytes) b.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
        return b.toString();
    }

    /** SHA-256 of the UTF-8 text, as 64 lowercase hex digits. */
    public static String hash(String text) { return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8))); }

    /** SHA-256 of a file's bytes; the control is checked between blocks so a cancel is seen. */
    public static String hash(File file, XFEarthGeoImporter.Control control) throws IOException {
        MessageDigest d = digest();
        byte[] buffer = new byte[1 << 16];
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) > 0;) { d.update(buffer, 0, n); if (control != null) control.check(); }
        }
        return hex(d.digest());
    }

    /** The element's text with object keys sorted at every level. */
    public static String canonical(JsonElement element) { return GSON.toJson(sorted(element)); }

    private static JsonElement sorted(JsonElement element) {
        if (element == null || element.isJsonNull()) return com.google.gson.JsonNull.INSTANCE;
        if (element.isJsonArray()) {
            com.google.gson.JsonArray out = new com.google.gson.JsonArray();
            for (JsonElement e : element.getAsJsonArray()) out.add(sorted(e));
            return out;
        }
        if (!element.isJsonObject()) return element;
        TreeMap<String, JsonElement> keys = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) keys.put(e.getKey(), sorted(e.getValue()));
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : keys.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    /** A member's value as text: a string, or a number or boolean as written (OSM ids are numbers). */
    public static String text(JsonObject object, String key) {
        JsonElement e = object.get(key);
        if (e == null || !e.isJsonPrimitive()) throw new IllegalArgumentException("Missing or non-text JSON field: " + key);
        return e.getAsString();
    }

    public static JsonObject object(byte[] bytes) throws IOException {
        try {
            JsonElement e = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
            if (!e.isJsonObject()) throw new IOException("JSON record is not an object");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) { throw new IOException("Malformed JSON: " + e.getMessage()); }
    }

    public static JsonObject object(byte[] bytes, int limit) throws IOException {
        if (bytes.length > limit) throw new IOException("JSON record exceeds " + limit + " bytes");
        return object(bytes);
    }

    public static JsonObject file(File file, int limit) throws IOException {
        if (file.length() > limit) throw new IOException("JSON file exceeds " + limit + " bytes: " + file);
        return object(Files.readAllBytes(file.toPath()), limit);
    }

    /** Writes a new file; an existing one is never replaced. */
    public static void writeNew(File file, JsonObject object) throws IOException {
        try (OutputStream out = Files.newOutputStream(file.toPath(), StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
            out.write(GSON.toJson(object).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * GeoJSON text sequence records, one a line (an RS character before a record is dropped). The
     * stream is read to its end so a digest over it covers the whole file. A record longer than
     * the limit is returned empty with oversize set.
     */
    public static final class Records implements Closeable {
        private final InputStream in;
        private final int limit;
        private final XFEarthGeoImporter.Control control;
        public boolean oversize;
        /** The record's number in the source, from 1. */
        public long ordinal;

        public Records(InputStream in, int limit, XFEarthGeoImporter.Control control) {
            this.in = new java.io.BufferedInputStream(in);
            this.limit = limit;
            this.control = control;
        }

        public byte[] next() throws IOException {
            while (true) {
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                boolean big = false, any = false;
                int c;
                while ((c = in.read()) != -1 && c != '\n') {
                    any = true;
                    if (c == 0x1E || c == '\r') continue;
                    if (line.size() >= limit) big = true; else line.write(c);
                }
                if (!any && c == -1) return null;
                if (!big && line.toString("UTF-8").trim().isEmpty()) { if (c == -1) return null; continue; }
                if (control != null) control.check();
                ordinal++;
                oversize = big;
                return big ? new byte[0] : line.toByteArray();
            }
        }

        @Override public void close() throws IOException { in.close(); }
    }
}
