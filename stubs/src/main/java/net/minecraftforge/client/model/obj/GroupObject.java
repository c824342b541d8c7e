// Stand-in for Forge 1.7.10's OBJ GroupObject: a named group of faces.
package net.minecraftforge.client.model.obj;

import java.util.ArrayList;

public class GroupObject {
    public String name;
    public ArrayList<Face> faces = new ArrayList<Face>();

    public GroupObject(String name) { this.name = name; }
}
