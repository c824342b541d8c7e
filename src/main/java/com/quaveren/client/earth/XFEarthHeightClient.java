/*
 * Queues incoming Earth height packets and processes them in arrival order on the client tick. A
 * kind 0 descriptor opens a session bound to the current world and network handler. Kind 1 packets
 * then go to the native codec, and any other kind is decoded as a vanilla packet. A packet waits
 * until the connection and dimension match it. Packets from old handlers or retired sessions are
 * dropped. An overflow, a timeout or any processing error clears all state and disconnects with a
 * message.
 */
package com.quaveren.client.earth;

import com.google.gson.Gson;
import com.quaveren.packet.PacketDispatcher;
import com.quaveren.world.earth.XFEarthProfile;
import com.quaveren.world.earth.network.XFEarthHeightAck;
import com.quaveren.world.earth.network.XFEarthHeightPacket;
import com.quaveren.world.earth.network.XFEarthNativeCodec;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Loader;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.network.EnumConnectionState;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.network.PacketBuffer;
import net.minecraft.network.play.server.S35PacketUpdateTileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

public final class XFEarthHeightClient {
   private static final ConcurrentLinkedQueue<XFEarthHeightClient.Delivery> QUEUE = new ConcurrentLinkedQueue<>();
   /**
    * Running total of payload lengths of queued deliveries; receive adds to it and remove
    * subtracts from it.
    */
   private static final AtomicInteger QUEUED_BYTES = new AtomicInteger();
   /**
    * Set by the disconnect event and consumed at the start of the next tick, so clearing happens
    * only inside tick.
    */
   private static volatile boolean reset;
   private static volatile boolean overflow;
   private static World activeWorld;
   private static INetHandler activeHandler;
   private static INetHandler connection;
   private static XFEarthProfile activeProfile;
   private static long activeSession;
   /**
    * Highest session number already closed on this connection; packets at or below it are
    * discarded, and it goes back to 0 only when the connection object changes.
    */
   private static long retiredThrough;
   /**
    * Consecutive ticks the head of the queue has been waiting; above 400 the queue is cleared or
    * the connection fails.
    */
   private static int waitingTicks;

   public static void register() {
      FMLCommonHandler.instance().bus().register(new XFEarthHeightClient());
   }

   /**
    * Only the world that accepted the session gets its profile; any other world gets null.
    */
   public static XFEarthProfile getActiveProfile(World world) {
      return world == activeWorld ? activeProfile : null;
   }

   /**
    * The size is reserved first and rolled back if over the cap: with 16,000,000 bytes queued, a
    * 1,000,000-byte payload makes 17,000,000 > 16,777,216, so it is dropped and overflow is
    * flagged.
    */
   public static void receive(XFEarthHeightPacket packet, INetHandler handler) {
      // Cap the total queued payload size at 16 MiB
      if (QUEUED_BYTES.addAndGet(packet.payload.length) > 16777216) {
         QUEUED_BYTES.addAndGet(-packet.payload.length);
         overflow = true;
      } else {
         QUEUE.add(new XFEarthHeightClient.Delivery(packet, handler));
      }
   }

   @SubscribeEvent
   public void disconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
      reset = true;
   }

   @SubscribeEvent
   public void tick(TickEvent.ClientTickEvent event) {
      if (event.phase == TickEvent.Phase.START) {
         Minecraft mc = Minecraft.func_71410_x();
         if (reset) {
            reset = false;
            clearSession();
            waitingTicks = 0;
            overflow = false;
         }

         // A new connection, including a change to null, retires the session and restarts session
         // numbering from 0.
         if (connection != mc.func_147114_u()) {
            clearSession();
            retiredThrough = 0L;
            connection = mc.func_147114_u();
            waitingTicks = 0;
         }

         // The session is tied to both world and handler; changing either drops it, while its
         // number stays retired.
         if (activeWorld != null && (activeWorld != mc.field_71441_e || activeHandler != mc.func_147114_u())) {
            clearSession();
         }

         if (overflow) {
            fail(mc, "Earth height packet queue exceeded its limit");
         } else {
            // At most 1024 packets per tick. Peeking before removing keeps a waiting packet at the
            // head, so nothing behind it overtakes it.
            for(int handled = 0; handled < 1024; ++handled) {
               XFEarthHeightClient.Delivery delivery = QUEUE.peek();
               if (delivery == null) {
                  waitingTicks = 0;
                  return;
               }

               // With no connection the queue waits; after 400 ticks everything is discarded.
               if (mc.func_147114_u() == null) {
                  if (++waitingTicks > 400) {
                     clearQueue();
                     clearSession();
                  }

                  return;
               }

               if (delivery.handler != mc.func_147114_u()) {
                  remove();
               } else {
                  XFEarthHeightPacket packet = delivery.packet;
                  if (packet.session <= retiredThrough) {
                     remove();
                  } else {
                     // Hold the packet until the client world matches its dimension
                     if (mc.field_71441_e == null || mc.field_71441_e.field_73011_w.field_76574_g != packet.dimension) {
                        // The unmatched head blocks the whole queue, so waiting too long is
                        // treated as a failure.
                        if (++waitingTicks > 400) {
                           fail(mc, "Earth height descriptor did not reach its dimension");
                        }

                        return;
                     }

                     // Removed before processing so that a packet that throws does not stay at the
                     // head.
                     remove();
                     waitingTicks = 0;

                     try {
                        if (packet.kind == 0) {
                           long currentSession = activeSession;
                           // Session numbers must rise: a descriptor for session 5 while session 5
                           // is active is rejected.
                           if (currentSession != 0L && packet.session <= currentSession) {
                              throw new IllegalStateException("Duplicate Earth height session");
                           }

                           XFEarthProfile profile = new Gson()
                              .fromJson(new String(packet.payload, "UTF-8"), XFEarthProfile.class);
                           if (profile == null) {
                              throw new IllegalStateException("Empty Earth height profile");
                           }

                           profile.validate("1.7.10");
                           if (!profile.isExtendedHeight()) {
                              throw new IllegalStateException("Ordinary Earth must use its ordinary packet path");
                           }

                           XFEarthNativeCodec.requireComponents();
                           if (Loader.isModLoaded("angelica")) {
                              throw new IllegalStateException("Angelica has no verified extended-height terrain integration");
                           } else if ("com.cardinalstar.cubicchunks.client.CubeProviderClient"
                              .equals(mc.field_71441_e.func_72863_F().getClass().getName())) {
                              // Throws NoSuchFieldException if the renderer lacks this field; the
                              // catch below turns that into a rejection.
                              mc.field_71438_f
                                 .getClass()
                                 .getDeclaredField("RenderDistanceCubesVertical");

                              XFEarthNativeCodec.get();
                              // Bounds are set and then checked before any session state changes,
                              // so a failure leaves no session active.
                              XFEarthNativeCodec.setBounds(mc.field_71441_e, profile);
                              XFEarthNativeCodec.requireBounds(mc.field_71441_e, profile);
                              mc.field_71438_f.func_72712_a();
                              // Retires any previous session number into retiredThrough before the
                              // new one is installed.
                              clearSession();
                              activeWorld = mc.field_71441_e;
                              activeHandler = delivery.handler;
                              activeProfile = profile;
                              activeSession = packet.session;
                              // The acknowledgement is sent only after the session is fully
                              // recorded.
                              PacketDispatcher.wrapper.sendToServer(new XFEarthHeightAck(activeSession));
                           } else {
                              throw new IllegalStateException("Native client cube provider is missing");
                           }
                        } else if (activeWorld != mc.field_71441_e
                           || activeHandler != delivery.handler
                           || activeSession != packet.session) {
                           throw new IllegalStateException("Earth chunk arrived without its accepted height session");
                        } else if (packet.kind == 1) {
                           XFEarthNativeCodec.get().apply(activeWorld, activeHandler, packet.payload, activeProfile);
                        } else {
                           description(packet.payload);
                        }
                     } catch (Exception | LinkageError failure) {
                        fail(mc, "Earth height synchronization rejected: " + failure.getMessage());
                        return;
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Decodes a payload holding an int packet id followed by that packet's body, looked up in the
    * PLAY state's packet table. The body must use up every byte. A tile entity update must also
    * have its Y within the profile bounds and its cube already loaded. For example, y = -70 gives
    * cube Y -70 >> 4 = -5. The packet is then handled with the session's handler, and the buffer
    * is released even on failure.
    */
   private static void description(byte[] payload) throws Exception {
      ByteBuf bytes = Unpooled.wrappedBuffer(payload);
      try {
         Packet packet = Packet.func_148839_a(
            EnumConnectionState.PLAY.func_150755_b(),
            bytes.readInt()
         );
         if (packet == null) {
            throw new IllegalStateException("Unsupported native tile description packet");
         }

         packet.func_148837_a(new PacketBuffer(bytes));
         if (bytes.isReadable()) {
            throw new IllegalStateException("Trailing tile description data");
         }

         if (packet instanceof S35PacketUpdateTileEntity) {
            S35PacketUpdateTileEntity tile = (S35PacketUpdateTileEntity)packet;
            int y = tile.func_148855_d();
            if (y < activeProfile.getMinimumY() || y > activeProfile.getMaximumY()) {
               throw new IllegalStateException("Tile description outside Earth Y bounds");
            }

            Object provider = activeWorld.func_72863_F();
            Object cube = provider.getClass()
               .getMethod("getLoadedCube", int.class, int.class, int.class)
               .invoke(
                  provider,
                  tile.func_148856_c() >> 4,
                  y >> 4,
                  tile.func_148854_e() >> 4
               );
            if (cube == null) {
               throw new IllegalStateException("Tile description arrived before its cube");
            }
         }

         packet.func_148833_a(activeHandler);
      } finally {
         bytes.release();
      }
   }

   /**
    * Keeps QUEUED_BYTES equal to the sum of the remaining payloads.
    */
   private static void remove() {
      XFEarthHeightClient.Delivery item = QUEUE.poll();
      if (item != null) {
         QUEUED_BYTES.addAndGet(-item.packet.payload.length);
      }
   }

   private static void clearQueue() {
      while (QUEUE.peek() != null) {
         remove();
      }

      waitingTicks = 0;
   }

   private static void clearSession() {
      // Keeps the highest closed session so that its late packets are dropped.
      retiredThrough = Math.max(retiredThrough, activeSession);
      activeWorld = null;
      activeHandler = null;
      activeProfile = null;
      activeSession = 0L;
   }

   /**
    * Resets all queue and session state, then closes the connection with the message as the reason
    * if one exists.
    */
   private static void fail(Minecraft mc, String message) {
      clearQueue();
      clearSession();
      overflow = false;
      if (mc.func_147114_u() != null) {
         mc.func_147114_u().func_147298_b().func_150718_a(new ChatComponentText(message));
      }
   }

   /**
    * Pairs a packet with the handler passed to receive, so packets from an earlier connection can
    * be recognised.
    */
   private static final class Delivery {
      final XFEarthHeightPacket packet;
      final INetHandler handler;

      Delivery(XFEarthHeightPacket packet, INetHandler handler) {
         this.packet = packet;
         this.handler = handler;
      }
   }
}
