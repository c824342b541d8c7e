// Stand-in for Minecraft 1.7.10's EntityLivingBase: the 1.7.10 side of a living entity; every player is one (EntityPlayer extends it).
package net.minecraft.entity;

import net.minecraft.world.World;

public abstract class EntityLivingBase extends LivingEntity {
    public EntityLivingBase(World world) { super(world); }
}
