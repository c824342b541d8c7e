// Stand-in for Minecraft 1.16's LivingEntity: health, effects, attributes and held items.
package net.minecraft.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.entity.ai.attributes.Attribute;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.Effect;
import net.minecraft.potion.EffectInstance;
import net.minecraft.util.Hand;
import net.minecraft.world.World;

public abstract class LivingEntity extends Entity {
    /**
     * Adding an effect again replaces the old instance; the real class merges them.
     */
    private final Map<Effect, EffectInstance> effects = new LinkedHashMap<>();
    private final Map<Attribute, ModifiableAttributeInstance> attributes = new LinkedHashMap<>();
    private float health = 20.0F;

    public LivingEntity(World world) { super(world); }

    /** getHealth */
    public float func_110143_aJ() { return health; }
    /**
     * Clamps to a fixed 20, not the max-health attribute the real class uses.
     */
    public void func_70606_j(float health) { this.health = Math.max(0, Math.min(20.0F, health)); }
    /** heal */
    public void func_70691_i(float amount) { func_70606_j(health + amount); }
    /** addPotionEffect */
    public boolean func_195064_c(EffectInstance effect) { effects.put(effect.func_188419_a(), effect); return true; }
    /** getAttribute */
    public ModifiableAttributeInstance func_110148_a(Attribute attribute) { return attributes.computeIfAbsent(attribute, ModifiableAttributeInstance::new); }
    public Random func_70681_au() { return field_70146_Z; }

    public abstract ItemStack func_184586_b(Hand hand);
    public ItemStack func_184614_ca() { return func_184586_b(Hand.MAIN_HAND); }
    public ItemStack func_184592_cb() { return func_184586_b(Hand.OFF_HAND); }

    @Override public void func_70071_h_() {
        super.func_70071_h_();
        effects.values().removeIf(EffectInstance::tick);
    }
}
