// Stand-in for Minecraft 1.16's FolderName: a folder inside the world folder.
package net.minecraft.world.storage;

public final class FolderName {
    /** The world folder itself. */
    public static final FolderName field_237253_i_ = new FolderName(".");

    private final String name;

    public FolderName(String name) { this.name = name; }

    public String func_237255_a_() { return name; }
}
