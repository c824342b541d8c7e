/*
 * Exposes the flag height, color and pattern that CityCenterTile and ConquestTile report for
 * rendering.
 */
package com.quaveren.tile;

public interface FlagPresentation { float flagHeight(); int flagColor(); int flagPattern(); }
