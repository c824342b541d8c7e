// Stand-in for Minecraft 1.16's EffectInstance: an effect, its duration in ticks and amplifier.
package net.minecraft.potion;

public class EffectInstance {
    private final Effect effect;
    private int duration;
    private final int amplifier;

    public EffectInstance(Effect effect, int duration) { this(effect, duration, 0); }
    public EffectInstance(Effect effect, int duration, int amplifier) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; }

    public Effect func_188419_a() { return effect; }
    /** Counts one tick down; true once the effect has run out. */
    public boolean tick() { return --duration <= 0; }

    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
