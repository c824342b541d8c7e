// Stand-in for Forge 1.7.10's OBJ Face: its corners, their texture coordinates and the face's normal.
package net.minecraftforge.client.model.obj;

public class Face {
    public Vertex[] vertices;
    public TextureCoordinate[] textureCoordinates;
    public Vertex faceNormal;

    /** calculateFaceNormal: from the first three corners. */
    public Vertex calculateFaceNormal() {
        float ax = vertices[1].x - vertices[0].x, ay = vertices[1].y - vertices[0].y, az = vertices[1].z - vertices[0].z;
        float bx = vertices[2].x - vertices[0].x, by = vertices[2].y - vertices[0].y, bz = vertices[2].z - vertices[0].z;
        float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        return length == 0 ? new Vertex(0, 0, 0) : new Vertex(nx / length, ny / length, nz / length);
    }
}
