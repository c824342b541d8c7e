/*
 * Uploads one interleaved triangle array to the GPU and draws it. At construction it chooses a
 * core buffer object, the ARB extension buffer, or a compiled display list when neither works.
 * Each vertex takes ten floats: position x, y, z, a four-part texture coordinate and a normal,
 * which is why the buffer stride is 40 bytes with offsets 0, 12 and 28. When built with
 * shaderFallback and a shader program is bound, draw() sends the retained array through the
 * Tessellator instead. release() frees whichever handle was made and may be called more than once.
 */
package com.quaveren.client.render;

import com.quaveren.main.MainRegistry;

import java.nio.FloatBuffer;

import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ARBVertexBufferObject;
import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GLContext;

final class GpuMesh
{
	private int buffer;
	private int list;
	private final boolean arb;
	private final float[] shaderVertices;

	GpuMesh(float[] vertices, boolean shaderFallback)
	{
		shaderVertices = shaderFallback ? vertices : null;
		ContextCapabilities caps = GLContext.getCapabilities();
		// The extension path is used only when core 1.5 is absent, so bind and upload keep to one
		// API for the life of the mesh.
		arb = !caps.OpenGL15 && caps.GL_ARB_vertex_buffer_object;
		if (caps.OpenGL15 || arb)
		{
			// The caller's array buffer binding is saved here and restored in finally, so creating
			// a mesh leaves the bound buffer as it was for other code.
			int previous = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
			try
			{
				buffer = arb ? ARBVertexBufferObject.glGenBuffersARB() : GL15.glGenBuffers();
				if (buffer == 0) throw new IllegalStateException("No retained buffer allocated");
				bind(buffer);
				FloatBuffer data = BufferUtils.createFloatBuffer(vertices.length);
				data.put(vertices).flip();
				if (arb) ARBVertexBufferObject.glBufferDataARB(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
				else GL15.glBufferData(GL15.GL_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
				int uploaded = arb
					? ARBVertexBufferObject.glGetBufferParameteriARB(GL15.GL_ARRAY_BUFFER, ARBVertexBufferObject.GL_BUFFER_SIZE_ARB)
					: GL15.glGetBufferParameteri(GL15.GL_ARRAY_BUFFER, GL15.GL_BUFFER_SIZE);
				// The driver reports bytes, so the check allows four bytes per float; for example,
				// 30 floats (three vertices) must give 120.
				if (uploaded != vertices.length * 4L) throw new IllegalStateException("Incomplete retained buffer upload");
			}
			catch (RuntimeException failure)
			{
				// Deleting the partial buffer sets buffer to 0, which sends construction on to the
				// display list below.
				release();
				MainRegistry.logger.warn("Retained XF VBO upload failed; using display list", failure);
			}
			finally { bind(previous); }
		}

		if (buffer == 0)
		{
			list = GL11.glGenLists(1);
			if (list == 0) throw new IllegalStateException("No retained geometry allocation available");
			GL11.glNewList(list, GL11.GL_COMPILE);
			GL11.glBegin(GL11.GL_TRIANGLES);
			// Steps ten floats per vertex; the display list records the whole array.
			for (int i = 0; i < vertices.length; i += 10)
			{
				GL11.glNormal3f(vertices[i + 7], vertices[i + 8], vertices[i + 9]);
				GL11.glTexCoord4f(vertices[i + 3], vertices[i + 4], vertices[i + 5], vertices[i + 6]);
				GL11.glVertex3f(vertices[i], vertices[i + 1], vertices[i + 2]);
			}
			GL11.glEnd();
			GL11.glEndList();
		}
		if (RenderMetrics.ENABLED) RenderMetrics.uploads++;
	}

	private void bind(int id)
	{
		if (arb) ARBVertexBufferObject.glBindBufferARB(GL15.GL_ARRAY_BUFFER, id);
		else GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, id);
	}

	void draw(int first, int count)
	{
		if (count == 0) return;
		// Restores the current color, normal and texture coordinate, which immediate-mode calls
		// and the Tessellator overwrite.
		GL11.glPushAttrib(GL11.GL_CURRENT_BIT);
		try
		{
			// While a shader program is bound, geometry goes through the Tessellator instead.
			if (shaderVertices != null && GLContext.getCapabilities().OpenGL20 && GL11.glGetInteger(GL20.GL_CURRENT_PROGRAM) != 0)
			{
				Tessellator tessellator = Tessellator.field_78398_a;
				tessellator.func_78371_b(GL11.GL_TRIANGLES);
				// The range starts at float first*10, and only the first two texture coordinates
				// reach the Tessellator.
				for (int i = first * 10; i < (first + count) * 10; i += 10)
				{
					tessellator.func_78375_b(shaderVertices[i + 7], shaderVertices[i + 8], shaderVertices[i + 9]);
					tessellator.func_78374_a(shaderVertices[i], shaderVertices[i + 1], shaderVertices[i + 2], shaderVertices[i + 3], shaderVertices[i + 4]);
				}
				tessellator.func_78381_a();
			}
			else if (list != 0)
			{
				GL11.glCallList(list);
			}
			else if (buffer != 0)
			{
				int previous = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
				// Client array enable flags and pointers are restored when drawing ends.
				GL11.glPushClientAttrib(GL11.GL_CLIENT_VERTEX_ARRAY_BIT);
				try
				{
					bind(buffer);
					// Turns off the texture coordinate array on the unit in field_77476_b, then
					// makes field_77478_a the client unit again so the texture coordinate pointer
					// below applies to it.
					OpenGlHelper.func_77472_b(OpenGlHelper.field_77476_b);
					GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
					OpenGlHelper.func_77472_b(OpenGlHelper.field_77478_a);
					GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
					GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
					GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
					GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
					GL11.glVertexPointer(3, GL11.GL_FLOAT, 40, 0L);
					GL11.glTexCoordPointer(4, GL11.GL_FLOAT, 40, 12L);
					GL11.glNormalPointer(GL11.GL_FLOAT, 40, 28L);
					GL11.glDrawArrays(GL11.GL_TRIANGLES, first, count);
				}
				finally
				{
					GL11.glPopClientAttrib();
					bind(previous);
				}
			}
		}
		finally { GL11.glPopAttrib(); }
		if (RenderMetrics.ENABLED) RenderMetrics.draws++;
	}

	void release()
	{
		if (buffer != 0)
		{
			if (arb) ARBVertexBufferObject.glDeleteBuffersARB(buffer);
			else GL15.glDeleteBuffers(buffer);
			buffer = 0;
			if (RenderMetrics.ENABLED) RenderMetrics.deletes++;
		}
		if (list != 0)
		{
			GL11.glDeleteLists(list, 1);
			list = 0;
			if (RenderMetrics.ENABLED) RenderMetrics.deletes++;
		}
	}
}
