// Stand-in for JourneyMap's RegionImageHandler (another mod): where a region's map image is kept.
package journeymap.client.io;

import java.io.File;

import journeymap.client.model.map.MapType;
import journeymap.client.model.region.RegionCoord;

public class RegionImageHandler {
    public static File getRegionImageFile(RegionCoord rc, MapType type) {
        return new File(rc.worldDir, "DIM" + rc.dimension + "/" + type.name + "/" + rc.regionX + "," + rc.regionZ + ".png");
    }
}
