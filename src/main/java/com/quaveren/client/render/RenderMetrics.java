/*
 * Holds global render counters that other code increments, with tesr and bind counting as they act
 * and tick logging every counter in one line and zeroing them at most once per ten seconds.
 * Counting and logging happen only when ENABLED, which is read once when the class loads.
 */
package com.quaveren.client.render;

import com.quaveren.main.MainRegistry;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

/**
 * Rendering activity counters, logged and reset every ten seconds when enabled.
 */
public final class RenderMetrics {

    /**
     * Boolean.getBoolean is true only when the hfr.renderMetrics system property equals true,
     * ignoring case, so a missing property turns metrics off.
     */
    public static final boolean ENABLED = Boolean.getBoolean("hfr.renderMetrics");
    public static long draws;
    public static long uploads;
    public static long deletes;
    public static long reloads;
    public static long tesrs;
    public static long mills;
    public static long structures;
    public static long claimsVisible;
    public static long claimsTotal;
    public static long claimBuildNanos;
    public static long particles;
    public static long textureBinds;
    /**
     * One counter per TESR type; tesr's type must be 0 to 15 or the increment throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final long[] TYPES = new long[16];

    public static void tesr(int type) {
        if (ENABLED) {
            tesrs++;
            TYPES[type]++;
        }
    }

    public static void bind(ResourceLocation location) {
        if (ENABLED) {
            textureBinds++;
        }
        // The texture is bound whether or not metrics are on; only the count depends on ENABLED.
        Minecraft.func_71410_x().func_110434_K().func_110577_a(location);
    }

    private RenderMetrics() {
    }

    /**
     * next starts at 0, so the first enabled tick logs at once; later logs wait until ten seconds
     * after the previous one.
     */
    private static long next;

    public static void tick(int flags, int art, int pending) {
        if (ENABLED && System.nanoTime() >= next) {
            next = System.nanoTime() + 10_000_000_000L;
            MainRegistry.logger.info("[XF rendering/10s] TESRs=" + tesrs + " byType=" + Arrays.toString(TYPES)
                + " retainedDraws=" + draws + " uploads/deletes=" + uploads + "/" + deletes + " reloads=" + reloads
                + " mills/structureChecks=" + mills + "/" + structures + " claims selected/total=" + claimsVisible
                + "/" + claimsTotal + " preparationNs=" + claimBuildNanos + " particles=" + particles
                + " binds=" + textureBinds + " live flags/art=" + flags + "/" + art + " slots flags/art=256/64"
                + " pendingArt=" + pending);
            // flags, art and pending are only reported as passed, so the stored counters and
            // per-type array are all that needs resetting.
            tesrs = mills = structures = claimsVisible = claimsTotal = claimBuildNanos = particles = textureBinds = 0;
            draws = uploads = deletes = reloads = 0;
            Arrays.fill(TYPES, 0);
        }
    }
}
