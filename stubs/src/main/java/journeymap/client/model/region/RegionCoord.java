// Stand-in for JourneyMap's RegionCoord (another mod): a 512-block region of a dimension's map in a world folder.
package journeymap.client.model.region;

import java.io.File;
import java.util.Objects;

public class RegionCoord {
    public final File worldDir;
    public final int regionX, regionZ, dimension;

    private RegionCoord(File worldDir, int regionX, int regionZ, int dimension) { this.worldDir = worldDir; this.regionX = regionX; this.regionZ = regionZ; this.dimension = dimension; }

    public static RegionCoord fromRegionPos(File worldDir, int regionX, int regionZ, int dimension) { return new RegionCoord(worldDir, regionX, regionZ, dimension); }

    @Override public boolean equals(Object o) {
        if (!(o instanceof RegionCoord)) return false;
        RegionCoord r = (RegionCoord) o;
        return r.worldDir.equals(worldDir) && r.regionX == regionX && r.regionZ == regionZ && r.dimension == dimension;
    }
    @Override public int hashCode() { return Objects.hash(worldDir, regionX, regionZ, dimension); }
}
