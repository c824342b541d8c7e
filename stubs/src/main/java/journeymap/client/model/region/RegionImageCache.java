// Stand-in for JourneyMap's RegionImageCache (another mod): the region image sets in memory, one a region.
package journeymap.client.model.region;

import java.util.HashMap;
import java.util.Map;

public class RegionImageCache {
    public static final RegionImageCache INSTANCE = new RegionImageCache();
    private final Map<RegionCoord, RegionImageSet> sets = new HashMap<>();

    public synchronized RegionImageSet getRegionImageSet(RegionCoord rc) { return sets.computeIfAbsent(rc, RegionImageSet::new); }
}
