/*
 * Holds a model's retained meshes as named parts in insertion order, with a bounding box per part
 * and one for the whole model. replace() builds every new mesh first and only then releases the
 * old ones, so a failed load leaves the previous geometry in place. renderAll() draws the array
 * snapshot taken at the end of replace().
 */
package com.quaveren.client.render;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.util.AxisAlignedBB;

/** Named parts of retained geometry, replaced as a whole on each load. */
public final class GpuModel
{
	private final boolean shaderFallback;

	GpuModel(boolean shaderFallback) { this.shaderFallback = shaderFallback; }

	public static final class Part
	{
		private GpuMesh mesh;
		private int count;

		/**
		 * A part without a mesh, never loaded or already released, draws nothing.
		 */
		public void draw() { if (mesh != null) mesh.draw(0, count); }

		/**
		 * Empty parts report a zero-size box at the origin and a radius of 0.
		 */
		private AxisAlignedBB bounds = AxisAlignedBB.func_72330_a(0, 0, 0, 0, 0, 0);
		private double radius;
	}

	private final Map<String, Part> parts = new LinkedHashMap<String, Part>();
	private Part[] drawable = new Part[0];
	// Default box kept until some geometry has been loaded.
	private AxisAlignedBB bounds = AxisAlignedBB.func_72330_a(-0.5, 0, -0.5, 0.5, 1, 0.5);

	public Part part(String name)
	{
		Part part = parts.get(name);
		// Looking up an unknown name creates and stores an empty part, so partBounds and
		// partRadius never return null; such parts stay out of drawable until the next replace.
		if (part == null) { part = new Part(); parts.put(name, part); }
		return part;
	}

	public void renderPart(String name)
	{
		Part part = parts.get(name);
		if (part != null) part.draw();
	}

	public void renderAll()
	{
		for (Part part : drawable) part.draw();
	}

	public AxisAlignedBB partBounds(String name) { return part(name).bounds; }

	public double partRadius(String name) { return part(name).radius; }

	public AxisAlignedBB bounds() { return bounds; }

	void replace(Map<String, float[]> data)
	{
		Map<String, GpuMesh> loaded = new LinkedHashMap<String, GpuMesh>();
		double bx = Double.POSITIVE_INFINITY, by = bx, bz = bx, ux = -bx, uy = -bx, uz = -bx;
		try
		{
			for (Map.Entry<String, float[]> entry : data.entrySet())
			{
				float[] vertices = entry.getValue();
				// Empty arrays get no mesh and no part, and they do not widen the model bounds.
				if (vertices.length == 0) continue;
				loaded.put(entry.getKey(), new GpuMesh(vertices, shaderFallback));
				for (int i = 0; i < vertices.length; i += 10)
				{
					bx = Math.min(bx, vertices[i]); ux = Math.max(ux, vertices[i]);
					by = Math.min(by, vertices[i + 1]); uy = Math.max(uy, vertices[i + 1]);
					bz = Math.min(bz, vertices[i + 2]); uz = Math.max(uz, vertices[i + 2]);
				}
			}
		}
		catch (RuntimeException failure)
		{
			for (GpuMesh mesh : loaded.values()) mesh.release();
			throw failure;
		}
		// Old meshes are freed only after every new upload has succeeded.
		release();
		parts.clear();
		for (Map.Entry<String, GpuMesh> entry : loaded.entrySet())
		{
			Part part = part(entry.getKey());
			part.mesh = entry.getValue();
			float[] vertices = data.get(entry.getKey());
			part.count = vertices.length / 10;
			double pbx = Double.POSITIVE_INFINITY, pby = pbx, pbz = pbx, pux = -pbx, puy = -pbx, puz = -pbx;
			part.radius = 0.0;
			for (int i = 0; i < vertices.length; i += 10)
			{
				pbx = Math.min(pbx, vertices[i]); pux = Math.max(pux, vertices[i]);
				pby = Math.min(pby, vertices[i + 1]); puy = Math.max(puy, vertices[i + 1]);
				pbz = Math.min(pbz, vertices[i + 2]); puz = Math.max(puz, vertices[i + 2]);
				// The radius is the largest distance of any vertex from the Z axis, using X and Y
				// only; a vertex at (3, 4, 9) gives 5.
				part.radius = Math.max(part.radius, Math.hypot(vertices[i], vertices[i + 1]));
			}
			part.bounds = AxisAlignedBB.func_72330_a(pbx, pby, pbz, pux, puy, puz);
		}
		drawable = parts.values().toArray(new Part[parts.size()]);
		// With no non-empty groups, the previous model box is kept.
		if (!loaded.isEmpty()) bounds = AxisAlignedBB.func_72330_a(bx, by, bz, ux, uy, uz);
	}

	public void release()
	{
		for (Part part : parts.values())
			if (part.mesh != null) { part.mesh.release(); part.mesh = null; part.count = 0; }
	}
}
