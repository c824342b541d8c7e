package com.quaveren.data;

/** City levels 0 to 4; the last is the capital tier that upgrades stop at. */
public enum CityLevel {
    OUTPOST("Outpost"),
    VILLAGE("Village"),
    TOWN("Town"),
    CITY("City"),
    CAPITAL("Capital");

    /** The 1.16 code reads the name as display, the 1.7.10 code as displayName. */
    public final String display, displayName;

    CityLevel(String display) {
        this.display = display;
        displayName = display;
    }

    /** Out-of-range levels are clamped, as GameplayConfig.level clamps them. */
    public static CityLevel at(int level) {
        return values()[Math.max(0, Math.min(values().length - 1, level))];
    }
}
