package com.quaveren.world.border;

import com.quaveren.config.XFConfig;
import com.quaveren.world.earth.XFEarthProfileLoader;

import net.minecraft.world.World;

/** The edge of an Earth overworld: with earthBoundaryMode "wrap", a position past one edge stands for the one across the map. */
public final class EarthBoundaryManager {
    private EarthBoundaryManager() {}

    public static boolean isBoundaryEnabled(World world) {
        return "wrap".equalsIgnoreCase(XFConfig.earthBoundaryMode) && XFEarthProfileLoader.forWorld(world) != null;
    }

    /** The value moved by whole spans into [negative, positive); unchanged when the span is empty. */
    public static double wrapCoordinate(double value, double negative, double positive) {
        double span = positive - negative;
        if (!(span > 0)) return value;
        double wrapped = negative + ((value - negative) % span + span) % span;
        return wrapped >= positive ? negative : wrapped;
    }
}
