// Stand-in for Minecraft's DamageSource: what hurt an entity, and who.
package net.minecraft.util;

import net.minecraft.entity.Entity;

public class DamageSource {
    private final Entity attacker;

    public DamageSource(String type, Entity attacker) { this.attacker = attacker; }

    /** getTrueSource */
    public Entity func_76346_g() { return attacker; }
}
