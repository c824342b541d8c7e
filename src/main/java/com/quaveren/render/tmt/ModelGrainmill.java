package com.quaveren.render.tmt;

import com.quaveren.tmt.ModelRendererTurbo;

/**
 * Placeholder grain mill (the model's art is not in the repository): a body of 37 stacked slabs
 * and four rotor sails that share the pivot 0, 83.5, -26 and turn only about Z.
 */
public class ModelGrainmill {

	public ModelRendererTurbo[] baseModel = new ModelRendererTurbo[41];

	public ModelGrainmill() {
		for (int i = 0; i < 37; i++) {
			float width = 32 - i * 0.5F;
			baseModel[i] = new ModelRendererTurbo().addBox(-width / 2, i * 2, -width / 2, width, 2, width);
		}
		for (int i = 0; i < 4; i++) {
			ModelRendererTurbo sail = new ModelRendererTurbo().addBox(-2, 0, -1, 4, 40, 1);
			sail.func_78793_a(0, 83.5F, -26);
			sail.field_78808_h = (float) (i * Math.PI / 2);
			baseModel[37 + i] = sail;
		}
	}
}
