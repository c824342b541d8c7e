package com.quaveren.render.tmt;

import com.quaveren.tmt.ModelRendererTurbo;

/** Placeholder hesco barrier (the model's art is not in the repository): one block-sized box. */
public class ModelHescoBlock {

	public ModelRendererTurbo[] baseModel = { new ModelRendererTurbo().addBox(-8, 0, -8, 16, 16, 16) };
}
