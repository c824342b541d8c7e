package com.quaveren.clowder;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.World;

/** The server's side of the claim overlay: which claim nodes a view holds and whose claims a viewer may see. */
public final class ClaimOverlayData {
    private ClaimOverlayData() {}

    /** One claimed plot as the map draws it: its territory coordinates, fill colour, label and the group it borders on. */
    public static final class Claim {
        public final int chunkX, chunkZ, color;
        public final String label, groupId;

        public Claim(int chunkX, int chunkZ, int color, String label, String groupId) {
            this.chunkX = chunkX; this.chunkZ = chunkZ; this.color = color; this.label = label; this.groupId = groupId;
        }
    }

    /** A plot's territory coordinates as one key, x in the low 32 bits. */
    public static long chunkKey(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }

    /** The tracked nodes of the view's block bounds (maximum exclusive), northwest first, at most limit. */
    public static List<ClaimNodeSystem.Snapshot> nodeSnapshot(World world, int x0, int z0, int x1, int z1, int limit) {
        return ClaimNodeSystem.store(world).snapshot(world.field_73011_w.field_76574_g, x0, z0, x1, z1, limit);
    }

    /** Operators see every claim; another player sees a faction's claim only when it is their own faction's. */
    public static boolean maySeeClaim(EntityPlayerMP viewer, int dimension, ClowderTerritory.TerritoryMeta meta) {
        if (viewer.func_70003_b(3, "xc")) return true;
        Clowder own = Clowder.getClowderFromPlayer(viewer);
        return own != null && meta.owner != null && meta.owner.owner != null && own.uuid.equals(meta.owner.owner.uuid);
    }
}
