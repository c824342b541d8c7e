// Stand-in for Forge 1.7.10's ConfigCategory: a named group of properties in a Configuration, written as "name { ... }".
package net.minecraftforge.common.config;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConfigCategory {
    final String name;
    /** Written above the category; null writes no comment. */
    String comment;
    /** In file order, then in the order callers first asked for them. */
    final Map<String, Property> properties = new LinkedHashMap<>();

    ConfigCategory(String name) {
        this.name = Configuration.checkName(name);
    }

    /** The property, or null when the category has none of that name. */
    public Property get(String key) {
        return properties.get(key);
    }

    /** Categories here are flat: a dot in a name is part of the name, never a parent link. */
    public boolean isChild() {
        return false;
    }

    /** Writes the category in the format Configuration.load reads, indented by indent levels of four spaces. */
    public void write(BufferedWriter out, int indent) throws IOException {
        String pad = pad(indent), inner = pad(indent + 1);
        comment(out, pad, comment);
        out.write(pad + Configuration.quote(name) + " {\n");
        for (Property property : properties.values()) {
            comment(out, inner, property.comment);
            out.write(inner + property.type + ":" + Configuration.quote(property.name));
            if (!property.isList()) {
                out.write("=" + property.getString() + "\n");
                continue;
            }
            out.write(" <\n");
            for (String entry : property.getStringList()) out.write(pad(indent + 2) + entry + "\n");
            out.write(inner + " >\n");
        }
        out.write(pad + "}\n\n");
    }

    private static void comment(BufferedWriter out, String pad, String comment) throws IOException {
        if (comment == null) return;
        for (String line : comment.split("\r\n|\r|\n", -1)) out.write(pad + "# " + line + "\n");
    }

    private static String pad(int indent) {
        StringBuilder pad = new StringBuilder();
        for (int i = 0; i < indent; i++) pad.append("    ");
        return pad.toString();
    }
}
