// Stand-in for Minecraft 1.16's ProjectileEntity.
package net.minecraft.entity.projectile;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

/**
 * Keeps no shooter and has no shoot methods, unlike the game's class.
 */
public abstract class ProjectileEntity extends Entity {
    protected ProjectileEntity(World world) { super(world); }
}
