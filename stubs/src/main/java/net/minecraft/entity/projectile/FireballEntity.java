// Stand-in for Minecraft 1.16's FireballEntity: only its type is read.
package net.minecraft.entity.projectile;

import net.minecraft.world.World;

public abstract class FireballEntity extends ProjectileEntity {
    protected FireballEntity(World world) { super(world); }
}
