/*
 * Answers a client's request for the Earth map of a dimension by sending back an
 * EarthMapSnapshotPacket. The handler queues its work on TDMServerTaskQueue. The task first checks
 * that the player is still connected and in the requested dimension. Only for dimension 0 running
 * the registered Earth world type, it then loads the Earth profile from the save folder,
 * serialises it to JSON and derives a SHA-256 identity from it. Any failure blanks the profile and
 * sends an error key instead, so a request that passes the early checks gets exactly one reply
 * carrying its own request number.
 */
package com.quaveren.packet.client;

import com.google.gson.Gson;
import com.quaveren.main.MainRegistry;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.packet.effect.EarthMapSnapshotPacket;
import com.quaveren.tdm.TDMServerTaskQueue;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.XFEarthProfileLoader;
import com.quaveren.world.earth.XFEarthRegistry;
import com.quaveren.world.earth.map.XFEarthMapData;

import cpw.mods.fml.common.network.simpleimpl.IMessage;
import cpw.mods.fml.common.network.simpleimpl.IMessageHandler;
import cpw.mods.fml.common.network.simpleimpl.MessageContext;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.world.World;

public final class EarthMapRequestPacket implements IMessage {
    /**
     * Request number chosen by the client and echoed unchanged in the snapshot reply, so the
     * client can match answers to its requests.
     */
    private int request;
    private int dimension;

    public EarthMapRequestPacket() {
    }

    public EarthMapRequestPacket(int request, int dimension) {
        this.request = request;
        this.dimension = dimension;
    }

    /**
     * Reads the two ints in the same order toBytes writes them: request, then dimension.
     */
    @Override
    public void fromBytes(ByteBuf buf) {
        this.request = buf.readInt();
        this.dimension = buf.readInt();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(this.request);
        buf.writeInt(this.dimension);
    }

    public static final class Handler implements IMessageHandler<EarthMapRequestPacket, IMessage> {

        @Override
        public IMessage onMessage(final EarthMapRequestPacket packet, MessageContext context) {
            final EntityPlayerMP player = context.getServerHandler().field_147369_b;
            TDMServerTaskQueue.schedule(new Runnable() {
                @Override
                public void run() {
                    // No reply is sent if the player is flagged dead or its connection is missing
                    // or closed, since there would be nothing to deliver it through.
                    if (player.field_70128_L || player.field_71135_a.field_147371_a == null
                            || !player.field_71135_a.field_147371_a.func_150724_d()) {
                        return;
                    }
                    World world = player.field_70170_p;
                    // A request for a dimension other than the one the player is in is dropped
                    // silently, with no error reply.
                    if (world.field_73011_w.field_76574_g != packet.dimension) return;
                    // All three start empty; on success the snapshot carries the profile and
                    // identity, otherwise an empty profile and an error key.
                    String profile = "";
                    String identity = "";
                    String error = "";
                    if (packet.dimension == 0 && XFEarthRegistry.get() != null
                            && world.func_72912_H().func_76067_t() == XFEarthRegistry.get()) {
                        try {
                            File root = world.func_72860_G().func_75765_b();
                            XFEarthProfile loaded = XFEarthProfileLoader.load(root);
                            profile = new Gson().toJson(loaded);
                            // Identity hashes the save path, the profile JSON and the installation metadata
                            MessageDigest digest = MessageDigest.getInstance("SHA-256");
                            digest.update((root.getCanonicalPath() + "\n" + profile).getBytes("UTF-8"));
                            File installation = new File(root, "xfearth-install.json");
                            if (installation.isFile()) {
                                // The size is checked twice, here before opening and again by the
                                // running total while reading, so a file that grows between the
                                // two steps still cannot exceed 65536 bytes.
                                if (installation.length() > 65536L) {
                                    throw new IllegalArgumentException("Oversize Earth installation metadata");
                                }
                                FileInputStream input = new FileInputStream(installation);
                                try {
                                    byte[] buffer = new byte[4096];
                                    int read;
                                    int total = 0;
                                    while ((read = input.read(buffer)) != -1) {
                                        total += read;
                                        if (total > 65536) {
                                            throw new IllegalArgumentException(
                                                    "Oversize Earth installation metadata");
                                        }
                                        // Only the bytes actually read go into the digest, so a
                                        // last partial chunk is hashed without leftover buffer
                                        // contents.
                                        digest.update(buffer, 0, read);
                                    }
                                } finally {
                                    input.close();
                                }
                            }
                            StringBuilder hex = new StringBuilder();
                            // Each byte becomes two lowercase hex digits; masking with 255 turns a
                            // negative byte such as -1 into 255, written as ff, so the 32-byte
                            // SHA-256 result yields 64 characters.
                            for (byte value : digest.digest()) {
                                hex.append(String.format(Locale.ROOT, "%02x", value & 255));
                            }
                            identity = hex.toString();
                            // The object built from the loaded profile and identity is discarded
                            // here; any exception it throws falls to the catch below like the
                            // other failures.
                            new XFEarthMapData(loaded, identity);
                            // A JSON profile longer than 16384 characters is refused after
                            // hashing, and the client receives the missing-profile error instead.
                            if (profile.length() > 16384) {
                                throw new IllegalArgumentException("Oversize Earth profile");
                            }
                        } catch (Exception failure) {
                            profile = "";
                            error = "gui.hfr.earthmap.profile_missing";
                            if (MainRegistry.logger != null) {
                                MainRegistry.logger.warn(
                                        "[XF EARTH MAP] Cannot describe active profile: "
                                                + failure.getMessage());
                            }
                        }
                    } else {
                        // Any dimension other than 0, or a world not using the registered Earth
                        // type, gets the unavailable key.
                        error = "gui.hfr.earthmap.unavailable";
                    }
                    PacketDispatcher.wrapper.sendTo(
                            new EarthMapSnapshotPacket(packet.request, packet.dimension, profile,
                                    identity, error),
                            player);
                }
            });
            // Nothing is answered directly; the queued task sends the snapshot itself through
            // PacketDispatcher.
            return null;
        }
    }
}
