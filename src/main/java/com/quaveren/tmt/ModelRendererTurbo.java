package com.quaveren.tmt;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.ModelRenderer;

/** A model part built from boxes, kept as textured faces for the retained models. */
public class ModelRendererTurbo extends ModelRenderer {

	private final List<TexturedPolygon> faces = new ArrayList<TexturedPolygon>();

	/** Adds a box from x, y, z spanning w, h, d model units: six outward-facing quads. */
	public ModelRendererTurbo addBox(float x, float y, float z, float w, float h, float d) {
		float x1 = x + w, y1 = y + h, z1 = z + d;
		quad(0, -1, 0, x, y, z, x1, y, z, x1, y, z1, x, y, z1);
		quad(0, 1, 0, x, y1, z1, x1, y1, z1, x1, y1, z, x, y1, z);
		quad(0, 0, -1, x, y, z, x, y1, z, x1, y1, z, x1, y, z);
		quad(0, 0, 1, x1, y, z1, x1, y1, z1, x, y1, z1, x, y, z1);
		quad(-1, 0, 0, x, y, z1, x, y1, z1, x, y1, z, x, y, z);
		quad(1, 0, 0, x1, y, z, x1, y1, z, x1, y1, z1, x1, y, z1);
		return this;
	}

	private void quad(float nx, float ny, float nz, float... corners) {
		float[][] vertices = new float[4][];
		float[] u = { 0, 0, 1, 1 }, v = { 1, 0, 0, 1 };
		for (int i = 0; i < 4; i++)
			vertices[i] = new float[] { corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2], u[i], v[i], 0, 1, nx, ny, nz };
		faces.add(new TexturedPolygon(vertices));
	}

	public List<TexturedPolygon> preparedFaces() {
		return faces;
	}
}
