package com.quaveren.xfgui;

import java.util.List;

/**
 * One command the menu can show and run: where it is listed, its translation keys, the command
 * line it builds, and who may run it (operator level, faction rank, feature gate).
 */
public final class XFCommandDefinition {

    public enum Category { FACTION, MEMBERS, ALLIANCES, WAR, TERRITORY, CITIES, ECONOMY, CHAT, UTILITIES, TDM, ADMIN, HELP }

    public final String id;
    public final Category category;
    public final String displayKey, descriptionKey;
    /** The command's name and the words after it; sub may be null or hold several words. */
    public final String root, sub;
    /** Never null. */
    public final String[] aliases;
    /** A translation key or the literal usage. */
    public final String usage;
    /** Never null. */
    public final XFCommandArgument[] arguments;
    public final int opLevel;
    /** Null, "Officer", "Leader" or "ClaimRename". */
    public final String factionRank;
    /** The menu asks for confirmation first. */
    public final boolean dangerous;
    /** Null, "tdm", "xflags" or "customflags". */
    public final String configRequirement;

    public XFCommandDefinition(String id, Category category, String displayKey, String descriptionKey, String root, String sub, String[] aliases,
        String usage, XFCommandArgument[] arguments, int opLevel, String factionRank, boolean confirmation, String configRequirement) {
        this.id = id;
        this.category = category == null ? Category.FACTION : category;
        this.displayKey = displayKey;
        this.descriptionKey = descriptionKey;
        this.root = root;
        this.sub = sub;
        this.aliases = aliases == null ? new String[0] : aliases;
        this.usage = usage;
        this.arguments = arguments == null ? new XFCommandArgument[0] : arguments;
        this.opLevel = opLevel;
        this.factionRank = factionRank;
        this.dangerous = confirmation;
        this.configRequirement = configRequirement;
    }

    /**
     * The chat line that runs the command: "/root sub" and then each filled value after a space,
     * trimmed unless its argument keeps its spaces.
     */
    public String buildCommand(List<String> values) {
        StringBuilder line = new StringBuilder("/").append(root);
        if (sub != null) line.append(' ').append(sub);
        for (int i = 0; i < values.size(); i++) {
            String value = values.get(i);
            if (value == null || value.trim().isEmpty()) continue;
            boolean keep = i < arguments.length && arguments[i].preserveSpaces;
            line.append(' ').append(keep ? value : value.trim());
        }
        return line.toString();
    }
}
