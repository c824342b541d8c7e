// Stand-in for FML 1.7.10's RenderingRegistry: block rendering handlers by the render id they answer to.
package cpw.mods.fml.client.registry;

import java.util.Map;
import java.util.TreeMap;

public class RenderingRegistry {
    /** The handler for each render id. */
    public static final Map<Integer, ISimpleBlockRenderingHandler> BLOCK_HANDLERS = new TreeMap<>();

    public static void registerBlockHandler(ISimpleBlockRenderingHandler handler) { BLOCK_HANDLERS.put(handler.getRenderId(), handler); }
}
