/*
 * Writes each face of a Wavefront model into a Tessellator the caller has already started. Each
 * vertex is rotated about the Y axis by `rot` radians and each UV is mapped into an icon's atlas
 * region. Translation and the start and finish of drawing are left to the caller.
 */
package com.quaveren.render.block;

import net.minecraft.client.renderer.Tessellator;
import net.minecraft.util.IIcon;
import net.minecraft.util.MathHelper;
import net.minecraftforge.client.model.obj.Face;
import net.minecraftforge.client.model.obj.GroupObject;
import net.minecraftforge.client.model.obj.TextureCoordinate;
import net.minecraftforge.client.model.obj.Vertex;
import net.minecraftforge.client.model.obj.WavefrontObject;

public class ObjUtil {

	public static void renderWithIcon(WavefrontObject model, IIcon icon, Tessellator tes, float rot, boolean shadow){

		// The rotation is computed once per call and applied as x' = x·cos + z·sin, z' = z·cos −
		// x·sin.
		double cos = MathHelper.func_76134_b(rot);
		double sin = MathHelper.func_76126_a(rot);
		for(GroupObject go : model.groupObjects)
		{
			for(Face f : go.faces)
			{
				Vertex n = f.faceNormal;
				// The face normal is set before that face's vertices so every vertex of the face
				// shares it.
				tes.func_78375_b(n.x, n.y, n.z);
				if(shadow){
					// Brightness comes from the normal's Y component. A top face (y = 1) gives
					// 1.3, a side face gives 0.65, and a bottom face gives 0, which is raised to
					// the 0.45 floor.
					float s = (n.y + 1) * 0.65f;
					if(s < 0.45f)
						s = 0.45f;
					tes.func_78386_a(s, s, s);
				}
				for(int i = 0; i < f.vertices.length; i++)
				{
					Vertex v = f.vertices[i];
					double vx = v.x * cos + v.z * sin;
					double vy = v.y;
					double vz = v.z * cos - v.x * sin;
					TextureCoordinate t = f.textureCoordinates[i];
					// The icon's interpolation takes 0..16, so the model's 0..1 UVs are scaled by
					// 16.
					double u = icon.func_94214_a(t.u * 16.0);
					double v1 = icon.func_94207_b(t.v * 16.0);
					tes.func_78374_a(vx, vy, vz, u, v1);
					// repeat every third vertex so triangles fill a quad draw
					if(i % 3 == 2)
						tes.func_78374_a(vx, vy, vz, u, v1);
				}
			}
		}

	}

}
