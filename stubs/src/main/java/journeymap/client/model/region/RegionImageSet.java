// Stand-in for JourneyMap's RegionImageSet (another mod): a region's image holders, one a map type, loaded from their files when first asked for.
package journeymap.client.model.region;

import java.util.HashMap;
import java.util.Map;

import journeymap.client.io.RegionImageHandler;
import journeymap.client.model.map.MapType;

public class RegionImageSet {
    private final RegionCoord coord;
    private final Map<MapType, ImageHolder> holders = new HashMap<>();

    RegionImageSet(RegionCoord coord) { this.coord = coord; }

    public synchronized ImageHolder getHolder(MapType type) { return holders.computeIfAbsent(type, t -> new ImageHolder(RegionImageHandler.getRegionImageFile(coord, t).toPath())); }
    public synchronized ImageHolder getExistingHolder(MapType type) { return holders.get(type); }
}
