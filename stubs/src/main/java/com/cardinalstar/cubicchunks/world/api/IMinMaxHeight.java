// Stand-in for Cubic Chunks' IMinMaxHeight (another mod), which it mixes into World: the world's height bounds.
package com.cardinalstar.cubicchunks.world.api;

public interface IMinMaxHeight {
    int getMinHeight();
    /** exclusive */
    int getMaxHeight();
}
