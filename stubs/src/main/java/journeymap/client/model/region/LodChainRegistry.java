// Stand-in for JourneyMap's LodChainRegistry (another mod): the zoomed-out copies of region images; this stand-in makes none, so
// a region's chain is already invalid.
package journeymap.client.model.region;

import java.io.File;

import journeymap.client.model.map.MapType;

public class LodChainRegistry {
    public static final LodChainRegistry INSTANCE = new LodChainRegistry();

    public void invalidate(MapType type, int regionX, int regionZ, File dir) {}
}
