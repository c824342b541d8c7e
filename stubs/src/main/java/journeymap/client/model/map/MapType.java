// Stand-in for JourneyMap's MapType (another mod): the day or night map of a dimension.
package journeymap.client.model.map;

import java.util.Objects;

public class MapType {
    public final String name;
    public final int dimension;

    private MapType(String name, int dimension) { this.name = name; this.dimension = dimension; }

    public static MapType day(int dimension) { return new MapType("day", dimension); }
    public static MapType night(int dimension) { return new MapType("night", dimension); }

    @Override public boolean equals(Object o) { return o instanceof MapType && ((MapType) o).name.equals(name) && ((MapType) o).dimension == dimension; }
    @Override public int hashCode() { return Objects.hash(name, dimension); }
}
