package com.quaveren.xfgui;

/**
 * One positional argument of a command in the menu: its label key, its kind (which decides the
 * live choices the menu offers and how it validates the value), whether it must be filled, and
 * the fixed values it accepts.
 */
public final class XFCommandArgument {

    public enum Type { INTEGER, DECIMAL, BOOLEAN, OPTIONAL_TEXT, FREE_TEXT, ONLINE_PLAYER, FACTION, FACTION_MEMBER, APPLICANT, ALLY, ENEMY, FACTION_TOKEN, WARP, CITY, FLAG, HEX_COLOR, URL, ENUM }

    public final String nameKey;
    public final Type type;
    public final boolean required;
    /** The rest of the command line: the value keeps its spaces. */
    public final boolean preserveSpaces;
    /** The accepted values; empty when any value goes. Never null. */
    public final String[] options;

    public XFCommandArgument(String nameKey, Type type, boolean required) {
        this(nameKey, type, required, false);
    }

    public XFCommandArgument(String nameKey, Type type, boolean required, boolean remainder, String... options) {
        this.nameKey = nameKey;
        this.type = type;
        this.required = required;
        this.preserveSpaces = remainder;
        this.options = options == null ? new String[0] : options;
    }
}
