// Stand-in for Forge 1.7.10's WavefrontObject: reads an OBJ model (v, vt, f and g/o lines) from the client's resources; nothing is drawn.
package net.minecraftforge.client.model.obj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.ResourceLocation;

public class WavefrontObject {
    public ArrayList<GroupObject> groupObjects = new ArrayList<GroupObject>();

    /** A model that cannot be read stops the load, as Forge's ModelFormatException does. */
    public WavefrontObject(ResourceLocation resource) {
        List<Vertex> vertices = new ArrayList<>();
        List<TextureCoordinate> uvs = new ArrayList<>();
        GroupObject group = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Minecraft.func_71410_x().func_110442_L().func_110536_a(resource).func_110527_b(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null;) {
                String[] f = line.trim().split("\\s+");
                // vn lines and normal indexes in faces are skipped, so no vertex normals are kept;
                // Forge's reader parses them.
                if (f[0].equals("v")) vertices.add(new Vertex(Float.parseFloat(f[1]), Float.parseFloat(f[2]), Float.parseFloat(f[3])));
                else if (f[0].equals("vt")) uvs.add(new TextureCoordinate(Float.parseFloat(f[1]), Float.parseFloat(f[2])));
                else if (f[0].equals("g") || f[0].equals("o")) groupObjects.add(group = new GroupObject(f.length > 1 ? f[1] : ""));
                else if (f[0].equals("f")) {
                    if (group == null) groupObjects.add(group = new GroupObject("Default"));
                    Face face = new Face();
                    // Any corner count is taken; Forge's reader accepts only triangles and quads.
                    face.vertices = new Vertex[f.length - 1];
                    face.textureCoordinates = new TextureCoordinate[f.length - 1];
                    for (int i = 1; i < f.length; i++) {
                        String[] index = f[i].split("/");
                        face.vertices[i - 1] = vertices.get(Integer.parseInt(index[0]) - 1);
                        face.textureCoordinates[i - 1] = index.length > 1 && !index[1].isEmpty() ? uvs.get(Integer.parseInt(index[1]) - 1) : new TextureCoordinate(0, 0);
                    }
                    face.faceNormal = face.calculateFaceNormal();
                    group.faces.add(face);
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Could not read the model " + resource + ": " + e, e);
        }
    }
}
