// Stand-in for Minecraft 1.7.10's S35PacketUpdateTileEntity: a tile entity's position, a kind and its data, for the client's copy.
package net.minecraft.network.play.server;

import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;

public class S35PacketUpdateTileEntity extends Packet {
    private int x, y, z, action;
    private NBTTagCompound nbt;

    public S35PacketUpdateTileEntity() {}
    public S35PacketUpdateTileEntity(int x, int y, int z, int action, NBTTagCompound nbt) { this.x = x; this.y = y; this.z = z; this.action = action; this.nbt = nbt; }

    @Override public void func_148837_a(PacketBuffer data) {
        x = data.readInt(); y = data.readShort(); z = data.readInt(); action = data.readUnsignedByte();
        // In 1.7.10 the tag goes gzip-compressed behind a short length, with -1 for null; this
        // stub uses the 1.16 uncompressed form, with a 0 byte for null.
        nbt = NBTTagCompound.of(data.func_150793_b());
    }
    @Override public void func_148840_b(PacketBuffer data) {
        data.writeInt(x); data.writeShort(y); data.writeInt(z); data.writeByte(action);
        data.func_150786_a(nbt);
    }
    @Override public void func_148833_a(INetHandler handler) { ((NetHandlerPlayClient) handler).func_147273_a(this); }

    public int func_148856_c() { return x; }
    public int func_148855_d() { return y; }
    public int func_148854_e() { return z; }
    /** getNbtCompound */
    public NBTTagCompound func_148857_g() { return nbt; }
}
