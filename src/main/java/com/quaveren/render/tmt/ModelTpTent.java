package com.quaveren.render.tmt;

import com.quaveren.tmt.ModelRendererTurbo;

/** Placeholder tent (the model's art is not in the repository): a floor and a roof ridge. */
public class ModelTpTent {

	public ModelRendererTurbo[] baseModel = {
		new ModelRendererTurbo().addBox(-24, 0, -36, 48, 1, 72),
		new ModelRendererTurbo().addBox(-2, 1, -36, 4, 32, 72)
	};
}
