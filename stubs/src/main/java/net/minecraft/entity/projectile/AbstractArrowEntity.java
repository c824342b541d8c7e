// Stand-in for Minecraft 1.16's AbstractArrowEntity: only its type is read.
package net.minecraft.entity.projectile;

import net.minecraft.world.World;

public abstract class AbstractArrowEntity extends ProjectileEntity {
    protected AbstractArrowEntity(World world) { super(world); }
}
