// Stand-in for Cubic Chunks' ICubicWorldInternal (another mod), which it mixes into World: the world's height bounds are set.
package com.cardinalstar.cubicchunks.mixin.api;

public interface ICubicWorldInternal {
    /** minimum inclusive, maximum exclusive */
    void setHeightBounds(int min, int max);
}
