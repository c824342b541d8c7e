/*
 * Keeps a 5x5 tent structure tied to the faction that owns its ground and to a named warp,
 * persisting both across saves. Each server tick it rechecks the structure and ownership, and it
 * hands off to the faction gameplay layer whenever the stored owner or warp no longer matches.
 * Detaching clears ownership the same way.
 */
package com.quaveren.tile;

import com.quaveren.blocks.WarpTentBlock;
import com.quaveren.main.Xenofactions;
import com.quaveren.server.FactionGameplay;
import com.quaveren.server.FactionRuntime;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.tileentity.ITickableTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;

public final class WarpTentTile extends TileEntity implements ITickableTileEntity {

    /**
     * Faction uuid string last applied to this tent; empty means unowned. It is saved under the
     * key "nativeOwnerId".
     */
    public String ownerId = "";
    /**
     * Name of the warp this tent points to; empty means none, which skips the warp check in the
     * tick.
     */
    public String warp = "";
    // Full copy of the last loaded tag, merged back on save so unknown keys survive.
    private CompoundNBT retained = new CompoundNBT();

    public WarpTentTile() {
        super(Xenofactions.TENT_TILE.get());
    }

    /**
     * Scans 25 columns, x and z from -2 to 2 around this position, and returns false at the first
     * failing column. Each column needs a space check four blocks up, one of three foundation
     * blocks below, and tent blocks on layers 0 to 2 whose core is this position.
     */
    public boolean operational() {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // The centre column (0,0) is exempt from the check four blocks up.
                if ((x != 0 || z != 0) && !field_145850_b.func_175623_d(field_174879_c.func_177982_a(x, 4, z))) {
                    return false;
                }
                Block foundation = field_145850_b.func_180495_p(field_174879_c.func_177982_a(x, -1, z)).func_177230_c();
                if (foundation != Blocks.field_150438_bZ && foundation != Xenofactions.FOUNDATION.get() && foundation != Xenofactions.ASPHALT.get()) {
                    return false;
                }
                for (int y = 0; y <= 2; y++) {
                    BlockPos pos = field_174879_c.func_177982_a(x, y, z);
                    BlockState state = field_145850_b.func_180495_p(pos);
                    // Comparing the core keeps a neighbouring tent's blocks from counting toward
                    // this one.
                    if (state.func_177230_c() != Xenofactions.TENT.get() || !WarpTentBlock.core(pos, state).equals(field_174879_c)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void func_73660_a() {
        if (!(field_145850_b instanceof ServerWorld)) {
            return;
        }
        ServerWorld world = (ServerWorld) field_145850_b;
        if (!FactionRuntime.ready(world.func_73046_m())) {
            return;
        }
        FactionGameplay view = FactionRuntime.view(world.func_73046_m());
        // A broken structure yields no faction, so the owner becomes empty. For example, ownerId
        // "A" with a broken tent gives "" and triggers an update.
        CompoundNBT faction = operational() ? view.owner(view.at(field_145850_b, field_174879_c)) : null;
        String current = faction == null ? "" : faction.func_74779_i("uuid");
        // A set warp also forces an update when there is no faction or the faction lacks that
        // warp.
        if (!current.equals(ownerId) || (!warp.isEmpty() && (faction == null || !view.hasWarp(faction, warp)))) {
            FactionGameplay.get(world.func_73046_m()).updateTent(this, current);
        }
    }

    public void detach() {
        if (field_145850_b instanceof ServerWorld && FactionRuntime.ready(((ServerWorld) field_145850_b).func_73046_m())) {
            // Passes an empty owner, and does nothing on clients or before the runtime is ready.
            FactionGameplay.get(((ServerWorld) field_145850_b).func_73046_m()).updateTent(this, "");
        }
    }

    @Override
    public void func_230337_a_(BlockState state, CompoundNBT tag) {
        super.func_230337_a_(state, tag);
        retained = tag.func_74737_b();
        ownerId = tag.func_74779_i("nativeOwnerId");
        warp = tag.func_74779_i("warp");
    }

    @Override
    public CompoundNBT func_189515_b(CompoundNBT tag) {
        // Retained keys go in first, so the keys written afterwards by super and by this method
        // override them.
        tag.func_197643_a(retained.func_74737_b());
        super.func_189515_b(tag);
        tag.func_74778_a("nativeOwnerId", ownerId);
        tag.func_74778_a("warp", warp);
        return tag;
    }
}
