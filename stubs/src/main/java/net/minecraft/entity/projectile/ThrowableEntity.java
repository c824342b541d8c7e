// Stand-in for Minecraft 1.16's ThrowableEntity: only its type is read.
package net.minecraft.entity.projectile;

import net.minecraft.world.World;

public abstract class ThrowableEntity extends ProjectileEntity {
    protected ThrowableEntity(World world) { super(world); }
}
