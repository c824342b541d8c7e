// Stand-in for Minecraft 1.16's ClientWorld: the client's view of a dimension, reading the server world's blocks and metadata; 1.7.10 tile entities have copies of its own.
package net.minecraft.client.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.Packet;
import net.minecraft.network.play.server.S35PacketUpdateTileEntity;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.server.ServerWorld;

public class ClientWorld extends World {
    /** The client's 1.7.10 tile entities, by the server's they copy. */
    private final Map<TileEntity, TileEntity> copies = new HashMap<>();

    private final ServerWorld server;

    public ClientWorld(ServerWorld server) { super(server.func_234923_W_(), true, server.blocks(), server.metadata(), server.tiles()); this.server = server; }

    private net.minecraft.world.chunk.IChunkProvider cubes;
    /** getChunkProvider: Cubic Chunks' client provider when the server's world is cubic. */
    @Override public net.minecraft.world.chunk.IChunkProvider func_72863_F() {
        if (!server.cubic()) return super.func_72863_F();
        return cubes != null ? cubes : (cubes = new com.cardinalstar.cubicchunks.client.CubeProviderClient(this));
    }

    /** The players the client sees: those of the server's world. */
    @Override public java.util.List<net.minecraft.entity.player.EntityPlayer> players() { return server.players(); }

    /** A 1.7.10 tile entity is the client's copy: made by its block when first seen, with the server's description packet, as the chunk data brings it. */
    @Override public TileEntity func_175625_s(BlockPos pos) {
        TileEntity server = super.func_175625_s(pos);
        if (server == null || !server.legacy()) return server;
        TileEntity copy = copies.get(server);
        if (copy != null) return copy;
        copies.keySet().removeIf(TileEntity::func_145837_r);
        copy = createTile(func_180495_p(pos), func_72805_g(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()));
        if (copy == null) return null;
        copy.func_226984_a_(this, pos.func_185334_h());
        copies.put(server, copy);
        Packet description = server.func_145844_m();
        NetHandlerPlayClient connection = Minecraft.func_71410_x().func_147114_u();
        if (description instanceof S35PacketUpdateTileEntity) copy.onDataPacket(connection == null ? null : connection.func_147298_b(), (S35PacketUpdateTileEntity) description.sent());
        return copy;
    }
}
