/*
 * Holds public fields that callers fill and read directly, with no methods or checks. The
 * collections are final, so they are filled or cleared in place but never replaced.
 */
package com.quaveren.xfgui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GUI-safe snapshot of the XFactions state used to render the menu.
 */
public class XFMenuData {

    /**
     * Starts as an empty string rather than null, so readers can compare or display it before it
     * is filled.
     */
    public String currentFaction = "";
    public String currentRank = "";
    public boolean operator;
    public boolean claimRenameOfficersAllowed;
    /**
     * A set, so a command name added twice is stored once.
     */
    public final Set<String> permittedCommands = new HashSet<>();
    public boolean tdmEnabled;
    public boolean customFlagsEnabled;
    public boolean xflagsEnabled;

    public final List<String> onlinePlayers = new ArrayList<>();
    public final List<String> factions = new ArrayList<>();
    public final List<String> members = new ArrayList<>();
    public final List<String> applicants = new ArrayList<>();
    public final List<String> allies = new ArrayList<>();
    public final List<String> enemies = new ArrayList<>();
    public final List<String> warps = new ArrayList<>();
    public final List<String> cities = new ArrayList<>();
    public final List<String> flags = new ArrayList<>();
    public final List<String> activeWars = new ArrayList<>();
}
