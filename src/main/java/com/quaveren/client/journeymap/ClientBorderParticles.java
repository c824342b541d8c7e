/*
 * Turns axis-aligned border segments into firework spark particles spread over several ticks.
 * enqueue filters a segment, sizes its sample count and queues it. endTick takes segments from the
 * front, spawns one jittered spark per visit and puts unfinished segments back at the end, so all
 * segments advance in turn. Loaded-chunk tracking keeps sparks above loaded columns only. All
 * state belongs to one client world and is dropped when the world changes or a clear is requested.
 */
package com.quaveren.client.journeymap;

import com.quaveren.client.render.RenderMetrics;

import cpw.mods.fml.relauncher.Side;
import cpw.mods.fml.relauncher.SideOnly;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.EntityFireworkSparkFX;
import net.minecraft.world.ChunkCoordIntPair;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;

@SideOnly(Side.CLIENT)
public final class ClientBorderParticles {
   private static final ArrayDeque<ClientBorderParticles.Segment> PENDING = new ArrayDeque<>();
   /**
    * Packed chunk-coordinate keys of the client chunks currently loaded in the tracked world.
    */
   private static final Set<Long> LOADED = new HashSet<>();
   private static World world;
   /**
    * Tick counter used to age queued segments.
    */
   private static int tick;
   private static volatile boolean resetRequested;

   private ClientBorderParticles() {
   }

   public static void requestClear() {
      resetRequested = true;
   }

   private static void useWorld(World current) {
      if (resetRequested || world != current) {
         PENDING.clear();
         LOADED.clear();
         world = current;
         tick = 0;
         resetRequested = false;
      }
   }

   public static void loaded(Chunk chunk) {
      // Only client-side chunks are tracked, and loading one may switch the tracked world.
      if (chunk.field_76637_e.field_72995_K) {
         useWorld(chunk.field_76637_e);
         LOADED.add(ChunkCoordIntPair.func_77272_a(chunk.field_76635_g, chunk.field_76647_h));
      }
   }

   public static void unloaded(Chunk chunk) {
      if (chunk.field_76637_e == world) {
         LOADED.remove(ChunkCoordIntPair.func_77272_a(chunk.field_76635_g, chunk.field_76647_h));
      }
   }

   public static void worldUnloaded(World unloaded) {
      if (unloaded == world) {
         requestClear();
      }
   }

   public static void beginTick() {
      Minecraft mc = Minecraft.func_71410_x();
      useWorld(mc.field_71441_e);
      ++tick;
   }

   public static void enqueue(World current, int x1, int z1, int x2, int z2, int color) {
      Minecraft mc = Minecraft.func_71410_x();
      // Nothing is queued while a clear is pending, because it would be discarded on the next
      // useWorld.
      if (current != null && current == mc.field_71441_e && current.field_72995_K && mc.field_71439_g != null && !resetRequested) {
         // Particle setting 2 disables border sparks entirely.
         if (ClientBorderVisuals.enabled() && mc.field_71474_y.field_74362_aa != 2) {
            useWorld(current);
            long dx = (long)x2 - x1;
            long dz = (long)z2 - z1;
            long length = Math.max(Math.abs(dx), Math.abs(dz));
            // Only axis-aligned, non-empty segments of limited length are accepted
            if (dx != 0L && dz != 0L || length == 0L || length > 128L) {
               return;
            }

            if (PENDING.size() >= 128) {
               return;
            }

            // About one sample per 6 blocks, clamped to 1..16: length 50 gives ceil(8.33) = 9
            // samples, or 5 after the halving for setting 1. Length 128 would give 22 and is
            // capped at 16.
            int samples = Math.max(1, Math.min(16, (int)Math.ceil((double)length / 6.0)));
            if (mc.field_71474_y.field_74362_aa == 1) {
               samples = (samples + 1) / 2;
            }

            PENDING.addLast(new ClientBorderParticles.Segment(x1, z1, x2, z2, color, samples, tick));
         }
      }
   }

   public static void endTick() {
      Minecraft mc = Minecraft.func_71410_x();
      if (resetRequested || world == null || world != mc.field_71441_e || mc.field_71439_g == null || !ClientBorderVisuals.enabled() || mc.field_71474_y.field_74362_aa == 2) {
         PENDING.clear();
      } else {
         int budget = mc.field_71474_y.field_74362_aa == 1 ? 48 : 96;
         // The budget counts only sparks actually spawned, while attempts limits the loop to 256
         // iterations, skipped ones included.
         int attempts = 256;

         while (budget > 0 && attempts-- > 0 && !PENDING.isEmpty()) {
            ClientBorderParticles.Segment segment = PENDING.removeFirst();
            // Segments older than 12 ticks are dropped without being put back.
            if (tick - segment.created > 12) {
               continue;
            }

            // Pick a jittered point along the segment; unfinished segments go back to the queue
            double along = (segment.next++ + world.field_73012_v.nextDouble()) / segment.samples;
            double x = segment.x1 + ((long)segment.x2 - segment.x1) * along;
            double z = segment.z1 + ((long)segment.z2 - segment.z1) * along;
            if (segment.next < segment.samples) {
               PENDING.addLast(segment);
            }

            double dx = x - mc.field_71439_g.field_70165_t;
            double dz = z - mc.field_71439_g.field_70161_v;
            // 9216 is 96 squared, so points more than 96 blocks away horizontally are skipped; the
            // segment has already been put back.
            if (dx * dx + dz * dz > 9216.0) {
               continue;
            }

            int bx = (int)Math.floor(x);
            // Checks both chunks next to a z chunk boundary: z = 32.0 tests chunk rows
            // floor(31.99) >> 4 = 1 and 32 >> 4 = 2.
            int bz = (int)Math.floor(z - 0.01);
            if (LOADED.contains(ChunkCoordIntPair.func_77272_a(bx >> 4, bz >> 4))
               && LOADED.contains(ChunkCoordIntPair.func_77272_a(bx >> 4, (int)Math.floor(z) >> 4))) {
               // The spark starts 0.25 above the column's height value and gets a random upward
               // speed centred on 0.6.
               double y = world.func_72976_f(bx, bz) + 0.25;
               EntityFireworkSparkFX spark = new EntityFireworkSparkFX(
                  world, x, y, z, 0.0, 0.4 * world.field_73012_v.nextGaussian() + 0.6, 0.0, mc.field_71452_i
               );
               spark.func_92044_a(segment.color);
               mc.field_71452_i.func_78873_a(spark);
               if (RenderMetrics.ENABLED) {
                  ++RenderMetrics.particles;
               }

               --budget;
            }
         }
      }
   }

   /**
    * One queued border line; next is the index of the following sample and increases each time the
    * segment is visited.
    */
   private static final class Segment {
      final int x1;
      final int z1;
      final int x2;
      final int z2;
      final int color;
      final int samples;
      final int created;
      int next;

      Segment(int x1, int z1, int x2, int z2, int color, int samples, int created) {
         this.x1 = x1;
         this.z1 = z1;
         this.x2 = x2;
         this.z2 = z2;
         this.color = color;
         this.samples = samples;
         this.created = created;
      }
   }
}
