/*
 * Computes a world-space box around what a tile entity draws, for use as its render bound. forTile
 * picks a GpuModel and a rotation from the tile's class, and for some classes from its block,
 * takes the model's local bounds and may widen them. transform then rotates the XZ footprint about
 * the block centre and moves the box into the world. Tiles with no matching model get their own
 * unit cube, and the grain mill builds its box from two model parts instead of one whole model.
 * The class has no fields, so calls share no state.
 */
package com.quaveren.client.render;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.main.ResourceManager;
import com.quaveren.tileentity.TileEntityDebug;
import com.quaveren.tileentity.clowder.TileEntityCap;
import com.quaveren.tileentity.clowder.TileEntityConquerer;
import com.quaveren.tileentity.clowder.TileEntityFactionDecoration;
import com.quaveren.tileentity.clowder.TileEntityFlag;
import com.quaveren.tileentity.clowder.TileEntityFlagBig;
import com.quaveren.tileentity.machine.TileEntityMachineFactory;
import com.quaveren.tileentity.machine.TileEntityMachineGrainmill;
import com.quaveren.tileentity.machine.TileEntityMachineNet;
import com.quaveren.tileentity.machine.TileEntityMachineTemple;
import com.quaveren.tileentity.machine.TileEntityMachineUni;
import com.quaveren.tileentity.prop.TileEntityProp;
import com.quaveren.tileentity.prop.TileEntityStatue;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

/**
 * Maps tile entities to the bounds of the model they actually draw.
 */
public final class ModelBounds {

    private ModelBounds() {
    }

    /**
     * Turns a facing value into degrees: 2 gives 90, 4 gives 180, 3 gives 270, and every other
     * value, including 5 and negatives, gives 0.
     */
    public static int rotation(int metadata) {
        return metadata == 2 ? 90 : metadata == 4 ? 180 : metadata == 3 ? 270 : 0;
    }

    public static AxisAlignedBB forTile(TileEntity tile) {
        double rx = 0.5D, ry = 0, rz = 0.5D;
        double dx = 0, dz = 0;
        GpuModel model;
        // The default reads facing from the func_145832_p value minus 10, so a value of 12 gives
        // rotation(2), which is 90 degrees. Branches below override it where the value has no such
        // offset.
        int rotation = rotation(tile.func_145832_p() - 10);
        if (tile instanceof TileEntityFlag) {
            model = ResourceManager.flag;
            rotation = rotation(tile.func_145832_p());
        } else if (tile instanceof TileEntityFlagBig) {
            model = ResourceManager.flag_big;
            rotation = rotation(tile.func_145832_p());
        } else if (tile instanceof TileEntityConquerer) {
            model = ResourceManager.flag;
            rotation = rotation(tile.func_145832_p());
        } else if (tile instanceof TileEntityCap) {
            model = ResourceManager.cap;
            rotation = 0;
        } else if (tile instanceof TileEntityMachineNet) {
            model = ResourceManager.net_2;
            rotation = 0;
            // Lifts only the net model by one sixteenth of a block; ry is added to the tile's y
            // before transform.
            ry = 0.0625D;
        } else if (tile instanceof TileEntityMachineUni) {
            model = ResourceManager.uni;
        } else if (tile instanceof TileEntityMachineFactory) {
            model = ResourceManager.factory;
        } else if (tile instanceof TileEntityMachineTemple) {
            model = ResourceManager.temple;
        } else if (tile instanceof TileEntityMachineGrainmill) {
            // The mill's rotor is treated as a disc of radius partRadius, spanning X from -radius
            // to radius and Y around ROTOR_Y, with the rotor's own Z range shifted by ROTOR_Z; the
            // result is the union with the body's bounds.
            AxisAlignedBB body = ResourceManager.mill.partBounds("Body");
            AxisAlignedBB rotor = ResourceManager.mill.partBounds("Rotor");
            double radius = ResourceManager.mill.partRadius("Rotor");
            AxisAlignedBB local = AxisAlignedBB.func_72330_a(Math.min(body.field_72340_a, -radius), Math.min(body.field_72338_b,
                GpuTmtModels.ROTOR_Y - radius), Math.min(body.field_72339_c, GpuTmtModels.ROTOR_Z + rotor.field_72339_c), Math.max(
                    body.field_72336_d, radius),
                Math.max(body.field_72337_e, GpuTmtModels.ROTOR_Y + radius), Math.max(body.field_72334_f,
                    GpuTmtModels.ROTOR_Z + rotor.field_72334_f));
            // Returning here skips the flag widening below and uses no dx/dz offsets; the rotation
            // is turned back a quarter, so a value of 13 gives 270 - 90 = 180 degrees.
            return transform(
                local,
                rotation - 90,
                tile.field_145851_c + 0.5D,
                tile.field_145848_d,
                tile.field_145849_e + 0.5D,
                0,
                0);
        } else if (tile instanceof TileEntityDebug) {
            model = ResourceManager.devon;
            rotation = 180;
        } else if (tile instanceof TileEntityFactionDecoration) {
            if (tile.func_145838_q() == ModBlocks.large_faction_flag) {
                model = ResourceManager.flag_big;
                // Large faction flags use the raw value times 90, so 1 gives 90 and 3 gives 270,
                // unlike the mapping in rotation().
                rotation = tile.func_145832_p() * 90;
            } else {
                // Other faction decorations keep the full block cube at the tile origin.
                return AxisAlignedBB.func_72330_a(tile.field_145851_c, tile.field_145848_d, tile.field_145849_e, tile.field_145851_c + 1D,
                    tile.field_145848_d + 1D, tile.field_145849_e + 1D);
            }
        } else if (tile instanceof TileEntityStatue) {
            model = ResourceManager.statue;
            rotation += 90;
            // dz is added before rotation inside transform, so the 0.1875 shift turns with the
            // statue rather than staying along world Z.
            dz = 0.1875D;
        } else if (tile instanceof TileEntityProp) {
            if (tile.func_145838_q() == ModBlocks.tp_tent) {
                model = ResourceManager.tent;
                rotation += 90;
                // Like the statue's dz, these tent offsets are in model space and rotate with the
                // model.
                dx = 1.625D;
                dz = 2.34375D;
            } else if (tile.func_145838_q() == ModBlocks.hesco_block) {
                model = ResourceManager.hesco;
                rotation += 180;
            } else {
                return AxisAlignedBB.func_72330_a(tile.field_145851_c, tile.field_145848_d, tile.field_145849_e, tile.field_145851_c + 1D,
                    tile.field_145848_d + 1D, tile.field_145849_e + 1D);
            }
        } else {
            return AxisAlignedBB.func_72330_a(tile.field_145851_c, tile.field_145848_d, tile.field_145849_e, tile.field_145851_c + 1D,
                tile.field_145848_d + 1D, tile.field_145849_e + 1D);
        }
        AxisAlignedBB local = model.bounds();
        // The box is widened to cover the "Flag" part together with a copy of it moved down by 8
        // blocks for the big flag and 4 otherwise, keeping the part's X and Z extent.
        if (tile instanceof TileEntityFlag || tile instanceof TileEntityConquerer || tile instanceof TileEntityFlagBig) {
            AxisAlignedBB cloth = model.partBounds("Flag");
            double lower = tile instanceof TileEntityFlagBig ? 8D : 4D;
            local = union(local, cloth.field_72340_a, cloth.field_72338_b - lower, cloth.field_72339_c, cloth.field_72336_d,
                cloth.field_72337_e, cloth.field_72334_f);
        }
        // rx and rz centre the model on the block, so local X and Z are measured from the block
        // middle while Y starts at the block floor plus ry.
        AxisAlignedBB render = transform(local, rotation, tile.field_145851_c + rx, tile.field_145848_d + ry,
            tile.field_145849_e + rz, dx, dz);
        // Flags also cover their whole one-block column from y 0 to 256; this is added after
        // transform, so it is not rotated.
        if (tile instanceof TileEntityFlag || tile instanceof TileEntityFlagBig) {
            render = union(render, tile.field_145851_c, 0D, tile.field_145849_e, tile.field_145851_c + 1D, 256D,
                tile.field_145849_e + 1D);
        } else if (tile instanceof TileEntityConquerer && (((TileEntityConquerer) tile).height < 1)) {
            // A Conquerer whose height is below 1 adds a 5 by 5 area around the block, from x-2 to
            // x+3 and z-2 to z+3, reaching from 4.25 to 261 blocks above the tile.
            render = union(render, tile.field_145851_c - 2D, tile.field_145848_d + 4.25D, tile.field_145849_e - 2D,
                tile.field_145851_c + 3D, tile.field_145848_d + 261D, tile.field_145849_e + 3D);
        }

        return render;
    }

    /**
     * Returns the smallest box holding b and the box given by the two corners; x1, y1 and z1 are
     * taken as the lower corner.
     */
    private static AxisAlignedBB union(AxisAlignedBB b, double x1, double y1, double z1, double x2, double y2, double z2) {
        return AxisAlignedBB.func_72330_a(Math.min(b.field_72340_a, x1), Math.min(b.field_72338_b, y1), Math.min(b.field_72339_c, z1),
            Math.max(b.field_72336_d, x2), Math.max(b.field_72337_e, y2), Math.max(b.field_72334_f, z2));
    }

    /**
     * Rotates the box's XZ footprint by degrees about the model origin after adding dx and dz,
     * then places it at (x, y, z); Y is only translated since the turn is about the vertical axis.
     */
    private static AxisAlignedBB transform(AxisAlignedBB b, double degrees, double x, double y, double z, double dx,
                                           double dz) {
        double sin = Math.sin(Math.toRadians(degrees));
        double cos = Math.cos(Math.toRadians(degrees));
        double minX = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;
        // Each i from 0 to 3 picks one corner: bit 0 chooses min or max X and bit 1 min or max Z.
        // The min and max of the four rotated corners bound the rotated rectangle.
        for (int i = 0; i < 4; i++) {
            double sourceX = ((i & 1) == 0 ? b.field_72340_a : b.field_72336_d) + dx;
            double sourceZ = ((i & 2) == 0 ? b.field_72339_c : b.field_72334_f) + dz;
            // At 90 degrees sin is 1 and cos 0, so (x, z) becomes (z, -x): a footprint of X 0..1,
            // Z 0..2 turns into X 0..2, Z -1..0.
            double rotatedX = sourceX * cos + sourceZ * sin;
            double rotatedZ = sourceZ * cos - sourceX * sin;
            minX = Math.min(minX, rotatedX);
            maxX = Math.max(maxX, rotatedX);
            minZ = Math.min(minZ, rotatedZ);
            maxZ = Math.max(maxZ, rotatedZ);
        }
        // Every face is pushed out by 0.002, so the box is slightly larger than the model.
        return AxisAlignedBB.func_72330_a(x + minX - 0.002D, y + b.field_72338_b - 0.002D, z + minZ - 0.002D, x + maxX + 0.002D,
            y + b.field_72337_e + 0.002D, z + maxZ + 0.002D);
    }
}
