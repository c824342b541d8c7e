/*
 * Client-side effect emitter: on each update where the world's field_72995_K flag is set, it emits
 * 15 "smoke" effects, one "flame" and, on roughly one update in 25, one "lava" effect at
 * randomised spots offset from the block. Its render box comes from the proxy's modelBounds.
 */
package com.quaveren.tileentity;

import com.quaveren.main.MainRegistry;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.Random;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.AxisAlignedBB;

public class TileEntityDebug extends TileEntity {

	@Override
	public void func_145845_h() {

		if (field_145850_b.field_72995_K) {

			Random rand = field_145850_b.field_73012_v;

			// Each effect lands 0.25–0.75 past the block's x and 3.5–4.75 behind its z, so the
			// plume sits several blocks off the block itself.
			for (int i = 0; i < 15; i++)
				field_145850_b.func_72869_a("smoke", field_145851_c + 0.25D + rand.nextDouble() * 0.5D, field_145848_d + 1.25D, field_145849_e - 3.5D - rand.nextDouble() * 1.25D, 0, 0.1, -0.1);

			field_145850_b.func_72869_a("flame", field_145851_c + 0.25D + rand.nextDouble() * 0.5D, field_145848_d + 1.35D, field_145849_e - 3.5D - rand.nextDouble() * 1.25D, 0, 0, 0);

			// nextInt(25) returns 0 with probability 1/25.
			if (rand.nextInt(25) == 0)
				field_145850_b.func_72869_a("lava", field_145851_c + 0.25D + rand.nextDouble() * 0.5D, field_145848_d + 1.35D, field_145849_e - 4.5D, 0, 0, 0);
		}
	}

	public AxisAlignedBB getRenderBoundingBox() { return MainRegistry.proxy.modelBounds(this); }

	@SideOnly(Side.CLIENT)
	public double func_145833_n() { return 16384.0D; }
}
