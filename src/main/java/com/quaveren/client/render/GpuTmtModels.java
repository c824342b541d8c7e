/*
 * Turns TMT model parts into triangle arrays for GpuModel, one named group per map entry. For each
 * prepared face, positions and normals are rotated by the part's angles. Positions are then scaled
 * from sixteenths to block units and offset by the part's pivot, and quads are split into two
 * triangles. The grainmill splits its parts at index 37 into a static body and a rotor whose
 * vertices stay relative to its pivot, given by ROTOR_Y and ROTOR_Z.
 */
package com.quaveren.client.render;

import com.quaveren.render.tmt.ModelGrainmill;
import com.quaveren.render.tmt.ModelHescoBlock;
import com.quaveren.render.tmt.ModelTpTent;
import com.quaveren.tmt.ModelRendererTurbo;
import com.quaveren.tmt.TexturedPolygon;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Converts TMT models into retained triangle data. */
public final class GpuTmtModels
{
	/** Grainmill rotor pivot in block units (83.5 / 16 and -26 / 16). */
	public static final float ROTOR_Y = 5.21875f;
	public static final float ROTOR_Z = -1.625f;

	private GpuTmtModels() { }

	public static Map<String, float[]> mill()
	{
		ModelRendererTurbo[] parts = new ModelGrainmill().baseModel;
		Map<String, float[]> result = new LinkedHashMap<String, float[]>();
		result.put("Body", prepare(parts, 0, 37, false));
		// Parts from index 37 to the end form the rotor.
		result.put("Rotor", prepare(parts, 37, parts.length, true));
		return result;
	}

	public static Map<String, float[]> hesco() { return all(new ModelHescoBlock().baseModel); }

	public static Map<String, float[]> tent() { return all(new ModelTpTent().baseModel); }

	private static Map<String, float[]> all(ModelRendererTurbo[] parts)
	{
		return Collections.singletonMap("Body", prepare(parts, 0, parts.length, false));
	}

	private static float[] prepare(ModelRendererTurbo[] parts, int from, int to, boolean rotor)
	{
		GpuModelManager.Builder out = new GpuModelManager.Builder();
		for (int i = from; i < to; i++)
		{
			ModelRendererTurbo part = parts[i];
			// Rotor vertices skip the pivot offset, so every rotor part must sit at (0, 83.5, -26)
			// with zero field_78796_g and field_78795_f; otherwise the shared pivot constants
			// would place it wrongly.
			if (rotor && (part.field_78800_c != 0 || part.field_78797_d != 83.5f || part.field_78798_e != -26
				|| part.field_78796_g != 0 || part.field_78795_f != 0))
				throw new IllegalArgumentException("Grainmill rotor no longer shares its pivot");
			for (TexturedPolygon polygon : part.preparedFaces())
			{
				float[][] vertices = polygon.preparedVertices();
				for (float[] v : vertices)
				{
					// Offset 7 is the normal, which gets the same rotation but no scaling or
					// offset.
					rotate(v, 0, part); rotate(v, 7, part);
					// Sixteen units make one block; for example, a body part with pivot y 83.5 is
					// moved up by 5.21875.
					v[0] = v[0] / 16 + (rotor ? 0 : part.field_78800_c / 16);
					v[1] = v[1] / 16 + (rotor ? 0 : part.field_78797_d / 16);
					v[2] = v[2] / 16 + (rotor ? 0 : part.field_78798_e / 16);
				}
				out.triangle(vertices[0], vertices[1], vertices[2]);
				if (vertices.length == 4) out.triangle(vertices[0], vertices[2], vertices[3]);
			}
		}
		return out.finish();
	}

	private static void rotate(float[] v, int offset, ModelRendererTurbo part)
	{
		// Rotates by field_78795_f in the Y-Z plane first, then by field_78808_h in the X-Y plane,
		// then by field_78796_g in the X-Z plane.
		double x = v[offset], y = v[offset + 1], z = v[offset + 2], sin, cos, ny, nz, nx;
		sin = Math.sin(part.field_78795_f); cos = Math.cos(part.field_78795_f); ny = y * cos - z * sin; nz = y * sin + z * cos; y = ny; z = nz;
		sin = Math.sin(part.field_78808_h); cos = Math.cos(part.field_78808_h); nx = x * cos - y * sin; ny = x * sin + y * cos; x = nx; y = ny;
		sin = Math.sin(part.field_78796_g); cos = Math.cos(part.field_78796_g); nx = x * cos + z * sin; nz = -x * sin + z * cos;
		v[offset] = (float) nx; v[offset + 1] = (float) y; v[offset + 2] = (float) nz;
	}
}
