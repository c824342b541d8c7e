// Stand-in for FML 1.7.10's ClientRegistry: the tile entity renderers bound by tile class.
package cpw.mods.fml.client.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.tileentity.TileEntitySpecialRenderer;
import net.minecraft.tileentity.TileEntity;

public class ClientRegistry {
    /** The renderer for each tile entity class, in binding order. */
    public static final Map<Class<? extends TileEntity>, TileEntitySpecialRenderer> RENDERERS = new LinkedHashMap<>();

    public static void bindTileEntitySpecialRenderer(Class<? extends TileEntity> tile, TileEntitySpecialRenderer renderer) { RENDERERS.put(tile, renderer); }
}
