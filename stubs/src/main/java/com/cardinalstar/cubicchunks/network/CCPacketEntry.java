// Stand-in for Cubic Chunks' CCPacketEntry (another mod): its packets by id, each with its encoder. This stand-in's cubic worlds send
// the height bounds, columns and cubes; the update and unload packets are never sent, so their encoders refuse to run.
package com.cardinalstar.cubicchunks.network;

public enum CCPacketEntry {
    Cube(new Packets.Cube.Encoder()),
    Column(new Packets.Column.Encoder()),
    UnloadColumn(Packets.NOT_SENT),
    UnloadCube(Packets.NOT_SENT),
    CubeBlockChange(Packets.NOT_SENT),
    HeightMapUpdate(Packets.NOT_SENT),
    CubeSkyLightUpdates(Packets.NOT_SENT),
    WorldHeight(new Packets.WorldHeight.Encoder());

    public final CCPacketEncoder<?> encoder;

    CCPacketEntry(CCPacketEncoder<?> encoder) { this.encoder = encoder; }
}
