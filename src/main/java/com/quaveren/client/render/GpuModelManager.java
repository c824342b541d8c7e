/*
 * Registers retained models with their data sources and rebuilds all of them whenever the client
 * resource manager reloads, after first releasing the old GPU data. Models come from a
 * caller-supplied Source or from an OBJ file under the hfr domain, which readObj turns into groups
 * of triangles in the ten-float vertex layout that GpuMesh expects. release() and resume() form a
 * pair: release frees all GPU data and clears ready, and resume reloads only if no resource reload
 * has done so in between. A model that fails to load is left empty and logged rather than throwing
 * to the caller.
 */
package com.quaveren.client.render;

import com.quaveren.main.MainRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.IReloadableResourceManager;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.client.resources.IResourceManagerReloadListener;
import net.minecraft.util.ResourceLocation;

/** Keeps retained models registered and reloads them together with the resources. */
public final class GpuModelManager implements IResourceManagerReloadListener
{
	private static final Map<GpuModel, Source> MODELS = new LinkedHashMap<GpuModel, Source>();
	/**
	 * Guards register() so the listener is added to the resource manager only once.
	 */
	private static boolean registered;
	private static boolean ready;
	/**
	 * Callers can compare this counter with a saved value to tell that models were rebuilt.
	 */
	private static int generation;

	/** Incremented on every resource reload. */
	public static int generation() { return generation; }

	public interface Source { Map<String, float[]> load() throws Exception; }

	private GpuModelManager() { }

	public static void register()
	{
		if (registered) return;
		registered = true;
		((IReloadableResourceManager) Minecraft.func_71410_x().func_110442_L()).func_110542_a(new GpuModelManager());
	}

	public static GpuModel obj(String path) { return obj(path, false); }

	public static GpuModel obj(String path, final boolean smooth)
	{
		final ResourceLocation resource = new ResourceLocation("hfr", path);
		return create(new Source()
		{
			// OBJ models are created with shaderFallback on, so they keep their vertex array for
			// Tessellator drawing under shaders.
			@Override public Map<String, float[]> load() throws IOException { return readObj(resource, smooth); }
		}, true);
	}

	public static GpuModel create(Source source) { return create(source, false); }

	private static GpuModel create(Source source, boolean shaderFallback)
	{
		GpuModel model = new GpuModel(shaderFallback);
		// The model is registered before loading, so a failed first load is retried on the next
		// resource reload.
		MODELS.put(model, source);
		load(model, source);
		return model;
	}

	private static void load(GpuModel model, Source source)
	{
		try { model.replace(source.load()); }
		catch (Exception failure)
		{
			// replace() has already freed its own new meshes on failure, so this also drops the
			// old ones and leaves the model empty rather than stale.
			model.release();
			MainRegistry.logger.error("Could not prepare retained XF model; model omitted", failure);
		}
	}

	@Override
	public void func_110549_a(IResourceManager manager)
	{
		release();
		// Setting ready before loading makes a later resume() do nothing.
		ready = true;
		generation++;
		for (Map.Entry<GpuModel, Source> entry : MODELS.entrySet()) load(entry.getKey(), entry.getValue());
		if (RenderMetrics.ENABLED) RenderMetrics.reloads++;
	}

	public static void release()
	{
		for (GpuModel model : MODELS.keySet()) model.release();
		ready = false;
	}

	/** Reloads all models after release() unless a resource reload already did. */
	public static void resume()
	{
		if (ready) return;
		ready = true;
		for (Map.Entry<GpuModel, Source> entry : MODELS.entrySet()) load(entry.getKey(), entry.getValue());
	}

	private static Map<String, float[]> readObj(ResourceLocation resource, boolean smooth) throws IOException
	{
		List<float[]> positions = new ArrayList<float[]>();
		List<float[]> uvs = new ArrayList<float[]>();
		List<float[]> normals = new ArrayList<float[]>();
		Map<String, Builder> groups = new LinkedHashMap<String, Builder>();
		String group = "default";
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(Minecraft.func_71410_x().func_110442_L().func_110536_a(resource).func_110527_b(), "UTF-8"));
			int number = 0;
			for (String line; (line = reader.readLine()) != null;)
			{
				number++;
				// Text after # is dropped, and blank lines are skipped.
				line = line.split("#", 2)[0].trim();
				if (line.isEmpty()) continue;
				String[] fields = line.split("\\s+");
				try
				{
				if (fields[0].equals("v")) positions.add(vector(fields, 3));
				else if (fields[0].equals("vt"))
				{
					float[] uv = vector(fields, 2);
					// The V coordinate is flipped; for example, 0.25 becomes 0.75.
					uv[1] = 1 - uv[1];
					uvs.add(uv);
				}
				else if (fields[0].equals("vn")) normals.add(vector(fields, 3));
				else if (fields[0].equals("o") || fields[0].equals("g")) group = line.substring(1).trim();
				else if (fields[0].equals("f"))
				{
					// The field count includes the f keyword, so 4 means a triangle and 5 means a
					// quad.
					if (fields.length != 4 && fields.length != 5)
						throw new IllegalArgumentException("Only triangle and quad OBJ faces are supported");
					Builder builder = groups.get(group);
					if (builder == null) { builder = new Builder(); groups.put(group, builder); }
					float[][] face = new float[fields.length - 1][];
					for (int i = 1; i < fields.length; i++)
					{
						// The -1 limit keeps empty slots, so "3//2" yields an empty texture index
						// and a normal index.
						String[] indices = fields[i].split("/", -1);
						float[] p = positions.get(index(indices[0], positions.size()));
						float[] uv = indices.length > 1 && !indices[1].isEmpty() ? uvs.get(index(indices[1], uvs.size())) : new float[] { 0, 0 };
						float[] n = indices.length > 2 && !indices[2].isEmpty() ? normals.get(index(indices[2], normals.size())) : null;
						// The layout is position, u, v, 0, 1, normal; a missing normal is marked
						// by NaN in its first component.
						face[i - 1] = new float[] { p[0], p[1], p[2], uv[0], uv[1], 0, 1,
							n == null ? Float.NaN : n[0], n == null ? 0 : n[1], n == null ? 0 : n[2] };
					}
					float[] normal = normal(face[0], face[1], face[2]);
					float u = 0, v = 0;
					for (float[] vertex : face) { u += vertex[3]; v += vertex[4]; }
					u /= face.length; v /= face.length;
					for (float[] vertex : face)
					{
						// Flat mode always uses the face normal; smooth mode uses it only where
						// the file gave none.
						if (!smooth || Float.isNaN(vertex[7])) System.arraycopy(normal, 0, vertex, 7, 3);
						if (!smooth)
						{
							// Pull texture coordinates slightly toward the face center.
							vertex[3] += vertex[3] > u ? -0.0005f : 0.0005f;
							// Each coordinate moves 0.0005 toward the face average; with an
							// average u of 0.5, a u of 0.75 becomes 0.7495 and a u of 0.25 becomes
							// 0.2505.
							vertex[4] += vertex[4] > v ? -0.0005f : 0.0005f;
						}
					}
					builder.triangle(face[0], face[1], face[2]);
					// Quads are split along the 0-2 diagonal into two triangles.
					if (face.length == 4) builder.triangle(face[0], face[2], face[3]);
				}
				}
				catch (RuntimeException failure)
				{
					// Any parse or index error, including too few numbers or an out-of-range
					// index, becomes an IOException that names the resource and line.
					throw new IOException(resource + ":" + number + ": " + failure.getMessage(), failure);
				}
			}
		}
		finally
		{
			if (reader != null) reader.close();
		}
		Map<String, float[]> result = new LinkedHashMap<String, float[]>();
		for (Map.Entry<String, Builder> entry : groups.entrySet()) result.put(entry.getKey(), entry.getValue().finish());
		// A file with vertices but no faces counts as having no geometry.
		if (result.isEmpty()) throw new IOException("No geometry in " + resource);
		return result;
	}

	private static float[] vector(String[] fields, int size)
	{
		float[] v = new float[size];
		for (int i = 0; i < size; i++)
		{
			v[i] = Float.parseFloat(fields[i + 1]);
			if (!Float.isFinite(v[i])) throw new IllegalArgumentException("Non-finite vertex");
		}
		return v;
	}

	private static int index(String value, int size)
	{
		int i = Integer.parseInt(value);
		if (i == 0) throw new IllegalArgumentException("OBJ index zero");
		// Positive indices are 1-based, and negative ones count back from the current end; with 8
		// positions, "3" maps to 2 and "-1" maps to 7.
		return i > 0 ? i - 1 : size + i;
	}

	public static float[] normal(float[] a, float[] b, float[] c)
	{
		float x = b[0] - a[0], y = b[1] - a[1], z = b[2] - a[2];
		float u = c[0] - a[0], v = c[1] - a[1], w = c[2] - a[2];
		// Cross product of the edges a→b and a→c; a degenerate triangle falls back to straight up.
		float nx = y * w - z * v, ny = z * u - x * w, nz = x * v - y * u;
		double length = Math.sqrt(nx * nx + ny * ny + nz * nz);
		return length == 0 ? new float[] { 0, 1, 0 } : new float[] { (float) (nx / length), (float) (ny / length), (float) (nz / length) };
	}

	public static final class Builder
	{
		/**
		 * The array grows by doubling; finish() returns a copy trimmed to the floats written.
		 */
		private float[] data = new float[1024];
		private int size;

		public void vertex(float[] v)
		{
			if (size + 10 > data.length) data = Arrays.copyOf(data, data.length * 2);
			// Copies exactly ten floats per vertex, so a shorter array throws.
			System.arraycopy(v, 0, data, size, 10);
			size += 10;
		}

		public void triangle(float[] a, float[] b, float[] c)
		{
			vertex(a);
			vertex(b);
			vertex(c);
		}

		public float[] finish() { return Arrays.copyOf(data, size); }
	}
}
