/*
 * Holds back cube data for extended-height overworlds until the player's client acknowledges a
 * height session. bind registers a world after layout, codec, provider and bounds checks.
 * deferSubscription opens a per-player session and sends a HELLO envelope carrying the profile
 * JSON. Once the session is accepted, sendNative and sendDescription wrap cube and tile packets in
 * envelopes. Acknowledgements are queued in ACKS and applied only on the server tick, which
 * accepts matching sessions, resubscribes the player and kicks players who time out.
 */
package com.quaveren.world.earth.network;

import com.google.gson.Gson;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.storage.XFEarthStorageIdentity;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.EnumConnectionState;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;
import net.minecraft.server.management.PlayerManager;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/** Server-side handshake that holds back native Earth cube data until the client acknowledges its height session. */
public final class XFEarthHeightSync {
    private static final Map<World, XFEarthProfile> WORLDS = new IdentityHashMap<World, XFEarthProfile>();
    private static final Map<EntityPlayerMP, Session> SESSIONS = new IdentityHashMap<EntityPlayerMP, Session>();
    /**
     * A concurrent map, so acknowledgements can be queued outside the tick loop that drains them.
     * put keeps only the latest session per handler.
     */
    private static final ConcurrentHashMap<NetHandlerPlayServer, Long> ACKS = new ConcurrentHashMap<NetHandlerPlayServer, Long>();
    private static long nextSession = System.currentTimeMillis(), tick;
    private static final class Session {
        /**
         * IDs grow from a clock-seeded counter, so they stay positive as the envelope requires.
         * The deadline is 400 ticks after creation, which is 20 seconds at 20 ticks per second.
         */
        final WorldServer world; final long id = ++nextSession, deadline = tick + 20L * 20L; boolean accepted;
        Session(WorldServer world) { this.world = world; }
    }
    private XFEarthHeightSync() {}
    public static XFEarthHeightSync events() { return new XFEarthHeightSync(); }

    public static void bind(World world, XFEarthProfile profile) throws Exception {
        if(!profile.isExtendedHeight()) return;
        if(world.field_72995_K || world.field_73011_w.field_76574_g != 0 || !(world instanceof WorldServer)) throw new IllegalStateException("Extended Earth networking belongs to the server overworld");
        XFEarthStorageIdentity.validateLayout(world.func_72860_G().func_75765_b(), profile, true);
        XFEarthNativeCodec.requireComponents();
        if(!"com.cardinalstar.cubicchunks.server.CubeProviderServer".equals(world.func_72863_F().getClass().getName()))
            throw new IllegalStateException("Native cube provider is missing");
        XFEarthNativeCodec.get(); XFEarthNativeCodec.requireBounds(world, profile);
        WORLDS.put(world, profile);
    }

    public static boolean deferSubscription(Object manager, EntityPlayerMP player) {
        WorldServer world = ((PlayerManager) manager).func_72688_a(); XFEarthProfile profile = WORLDS.get(world);
        if(profile == null) return false; Session current = SESSIONS.get(player);
        // A player with a session for this world stays deferred until it is accepted. After that
        // the subscription proceeds normally.
        if(current != null && current.world == world) return !current.accepted;
        // A session for any other world is replaced, so a late ack carrying the old ID no longer
        // matches.
        Session session = new Session(world); SESSIONS.put(player, session);
        try {
            // The profile JSON is capped at 16384 bytes. On failure the player is kicked, but true
            // is still returned, so the subscription stays deferred.
            byte[] json = new Gson().toJson(profile).getBytes("UTF-8"); if(json.length > 16_384) throw new IllegalStateException("Oversize Earth profile");
            PacketDispatcher.wrapper.sendTo(new XFEarthHeightPacket(XFEarthHeightPacket.HELLO, 0, session.id, json), player);
        } catch(Exception failure) { player.field_71135_a.func_147360_c("Earth height handshake failed: " + failure.getMessage()); }
        return true;
    }

    public static void removed(Object manager, EntityPlayerMP player) {
        Session session = SESSIONS.get(player); if(session != null && session.world.func_73040_p() == manager) SESSIONS.remove(player);
    }

    public static boolean sendNative(Object packet, EntityPlayerMP player) {
        if(packet == null || player == null) return false; Session session = SESSIONS.get(player);
        // Without a session, cube data for a bound world is an error. For other worlds, false
        // leaves the packet to the normal path.
        if(session == null) {if(WORLDS.containsKey(player.field_70170_p)) throw new IllegalStateException("Earth cube sent before a height session"); return false;}
        try {
            if(!session.accepted) {
                // Before acknowledgement only native packet id 7 is tolerated, and it is swallowed rather than sent
                int id = ((Number) packet.getClass().getMethod("getPacketID").invoke(packet)).intValue();
                if(id != 7) throw new IllegalStateException("Native Earth data sent before height acknowledgement"); return true;
            }
            PacketDispatcher.wrapper.sendTo(new XFEarthHeightPacket(XFEarthHeightPacket.CUBIC, 0, session.id, XFEarthNativeCodec.get().encode(packet)), player);
        } catch(Exception failure) { player.field_71135_a.func_147360_c("Earth cube synchronization failed: " + failure.getMessage()); }
        // True means the packet was taken over, even when a failure kicked the player instead of
        // sending it.
        return true;
    }

    public static void sendDescription(NetHandlerPlayServer handler, Packet packet) {
        Session session = SESSIONS.get(handler.field_147369_b); if(session == null) { handler.func_147359_a(packet); return; }
        // The buffer is released in finally whether the send succeeds or fails.
        ByteBuf bytes = Unpooled.buffer(); try {
            if(!session.accepted) throw new IllegalStateException("Tile description sent before height acknowledgement");
            if(packet instanceof FMLProxyPacket) packet = ((FMLProxyPacket) packet).toS3FPacket();
            // The payload is the packet's PLAY-state ID as an int followed by its serialized body.
            // FML proxy packets are converted first so that they have a registered ID.
            Integer id = (Integer) EnumConnectionState.PLAY.func_150755_b().inverse().get(packet.getClass());
            if(id == null) throw new IllegalStateException("Unregistered tile description packet: " + packet.getClass().getName());
            bytes.writeInt(id); packet.func_148840_b(new PacketBuffer(bytes)); byte[] payload = new byte[bytes.readableBytes()]; bytes.readBytes(payload);
            PacketDispatcher.wrapper.sendTo(new XFEarthHeightPacket(XFEarthHeightPacket.DESCRIPTION, 0, session.id, payload), handler.field_147369_b);
        } catch(Exception failure) { handler.func_147360_c("Earth tile synchronization failed: " + failure.getMessage()); } finally { bytes.release(); }
    }

    public static void enqueueAck(NetHandlerPlayServer handler, long session) { ACKS.put(handler, session); }
    @SubscribeEvent public void tick(TickEvent.ServerTickEvent event) {
        if(event.phase != TickEvent.Phase.START) return; tick++;
        for(Map.Entry<NetHandlerPlayServer, Long> ack : ACKS.entrySet()) {
            // The conditional remove skips an entry replaced by a newer ack during iteration. That
            // newer value stays queued for the next tick.
            if(!ACKS.remove(ack.getKey(), ack.getValue())) continue;
            NetHandlerPlayServer handler = ack.getKey(); EntityPlayerMP player = handler.field_147369_b; Session session = SESSIONS.get(player);
            // An ack counts only if it names the current unaccepted session and comes over the
            // player's current handler. The channel must also still be open, and the player must
            // still be in the session's world.
            if(session != null && session.id == ack.getValue() && !session.accepted && player.field_71135_a == handler && handler.field_147371_a.func_150724_d()
                && player.field_70170_p == session.world) {
                // Re-adding the player to the world's PlayerManager repeats the subscription that
                // was deferred. deferSubscription now returns false for it, so cube data flows.
                session.accepted = true; session.world.func_73040_p().func_72683_a(player);
            }
        }
        Iterator<Map.Entry<EntityPlayerMP, Session>> it = SESSIONS.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<EntityPlayerMP, Session> entry = it.next(); EntityPlayerMP player = entry.getKey(); Session session = entry.getValue();
            // Sessions of disconnected players, or of players who changed world, are dropped
            // without a kick.
            if(!player.field_71135_a.field_147371_a.func_150724_d() || player.field_70170_p != session.world) { it.remove(); continue; }
            if(!session.accepted && tick >= session.deadline) {
                // At most one timed-out player is kicked per tick. Any others are found on later
                // ticks.
                it.remove(); player.field_71135_a.func_147360_c("Earth height format/renderer acknowledgement timed out"); break;
            }
        }
    }
    public static void unload(World world) { WORLDS.remove(world); for(Iterator<Session> it = SESSIONS.values().iterator(); it.hasNext();) if(it.next().world == world) it.remove(); }
    /**
     * The tick counter is reset too, so new deadlines count from zero.
     */
    public static void clear() { WORLDS.clear(); SESSIONS.clear(); ACKS.clear(); tick = 0; }
}
