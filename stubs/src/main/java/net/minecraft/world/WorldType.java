// Stand-in for Minecraft 1.7.10's WorldType: the named terrain types a world can be made with.
package net.minecraft.world;

public class WorldType {
    /** worldTypes */
    public static final WorldType[] field_77139_a = new WorldType[16];
    /** DEFAULT */
    public static final WorldType field_77137_b = new WorldType("default");
    /** FLAT */
    public static final WorldType field_77138_c = new WorldType("flat");

    private final String name;

    /** Forge's constructor: the type takes the first free id. */
    public WorldType(String name) {
        this.name = name;
        for (int i = 0; i < field_77139_a.length; i++) if (field_77139_a[i] == null) { field_77139_a[i] = this; return; }
        throw new IllegalArgumentException("No free world type id for " + name);
    }

    /** getChunkGenerator, Forge 1.7.10: what makes a new chunk of a world of this type; here, a new chunk of the host's flat terrain. */
    public net.minecraft.world.chunk.IChunkProvider getChunkGenerator(final World world, String options) {
        return new net.minecraft.world.chunk.IChunkProvider() {
            @Override public boolean func_73149_a(int x, int z) { return true; }
            @Override public net.minecraft.world.chunk.Chunk func_73154_d(int x, int z) { return new net.minecraft.world.chunk.Chunk(world, x, z); }
        };
    }

    /** isCustomizable, Forge 1.7.10: whether the create-world screen shows its Customize button for this type. */
    public boolean isCustomizable() { return false; }

    /** onCustomizeButton, Forge 1.7.10: the create-world screen's Customize button was pressed with this type selected. */
    @cpw.mods.fml.relauncher.SideOnly(cpw.mods.fml.relauncher.Side.CLIENT)
    public void onCustomizeButton(net.minecraft.client.Minecraft mc, net.minecraft.client.gui.GuiCreateWorld gui) {}

    /** getWorldTypeName */
    public String func_77127_a() { return name; }

    /** parseWorldType */
    public static WorldType func_77130_a(String name) {
        for (WorldType type : field_77139_a) if (type != null && type.name.equalsIgnoreCase(name)) return type;
        return null;
    }
}
