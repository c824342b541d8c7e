/*
 * Records a per-chunk Stamp of hashes and edit flags, and keeps it with the chunk across saves and
 * loads. prepared() installs a fresh stamp. The Forge save and load handlers write it to chunk NBT
 * under the "XFEarthRoads" compound and read it back. The place and break handlers set the stamp's
 * edited flag on loaded chunks and mark the chunk for saving. digest(), section() and finish()
 * build the SHA-256 hex strings that other classes, such as XFEarthColumnData, compute. The
 * handlers are instance methods, so an instance must be registered on an event bus, but every
 * instance shares the static map.
 */
package com.quaveren.world.earth.roads;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.chunk.storage.ExtendedBlockStorage;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.event.world.ChunkDataEvent;

/**
 * Persistent proof and edit tracking for base terrain and every feature.
 */
public final class XFEarthRoadState
{
    private static final String TAG = "XFEarthRoads";
    /**
     * Weak keys let an entry drop once its Chunk is no longer strongly referenced elsewhere, so
     * unloaded chunks do not pin their stamps in memory.
     */
    private static final Map<Chunk, Stamp> states = new WeakHashMap<Chunk, Stamp>();
    /**
     * Zero arrays match the byte lengths of a section's block array (4096) and its nibble arrays
     * (2048), so a missing array hashes as the same number of zero bytes.
     */
    private static final byte[] ZERO4096 = new byte[4096];
    private static final byte[] ZERO2048 = new byte[2048];

    /** Base terrain and feature state of a chunk. */
    public static final class Stamp
    {
        public String baseline = "";
        public String profile = "";
        public String completed = "";
        public String pending = "";
        public String featuresCompleted = "";
        /**
         * Loading fills this list with at most 256 entries of at most 256 characters each.
         */
        public final List<String> featureInfo = new ArrayList<String>();
        public boolean edited;

        /**
         * The feature list is copied into the new stamp's own list, so adding to one stamp's list
         * does not change the other's.
         */
        public Stamp copy()
        {
            Stamp copy = new Stamp();
            copy.baseline = baseline;
            copy.profile = profile;
            copy.completed = completed;
            copy.pending = pending;
            copy.edited = edited;
            copy.featuresCompleted = featuresCompleted;
            copy.featureInfo.addAll(featureInfo);
            return copy;
        }
    }

    public static Stamp get(Chunk chunk)
    {
        return states.get(chunk);
    }

    /**
     * Replaces any earlier stamp for the chunk, so pending, featuresCompleted and featureInfo
     * start empty and edited starts false.
     */
    public static void prepared(Chunk chunk, String baseline, String profile, String finished)
    {
        Stamp stamp = new Stamp();
        stamp.baseline = baseline;
        stamp.profile = profile;
        stamp.completed = finished;
        states.put(chunk, stamp);
    }

    /**
     * Every Java platform must provide SHA-256, so the checked exception is rethrown unchecked
     * instead of being declared.
     */
    public static MessageDigest digest()
    {
        try
        {
            return MessageDigest.getInstance("SHA-256");
        }
        catch (NoSuchAlgorithmException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Hashes a section's block low bytes, then its high-nibble "Add" array, then its metadata, in
     * that order. A null section, or a missing Add array, contributes zeros of the same length, so
     * an absent section hashes like an allocated all-air one. Light arrays are not hashed.
     */
    public static void section(MessageDigest digest, ExtendedBlockStorage storage)
    {
        digest.update(storage == null ? ZERO4096 : storage.func_76658_g());
        digest.update(storage == null || storage.func_76660_i() == null ? ZERO2048 : storage.func_76660_i().field_76585_a);
        digest.update(storage == null ? ZERO2048 : storage.func_76669_j().field_76585_a);
    }

    /**
     * Masking with 255 stops sign extension, so byte -1 becomes "ff" rather than a negative
     * number. The 32 digest bytes give 64 lowercase hex characters, which is the form load()
     * accepts.
     */
    public static String finish(MessageDigest digest)
    {
        StringBuilder builder = new StringBuilder();

        for (byte b : digest.digest())
        {
            builder.append(String.format(Locale.ROOT, "%02x", Integer.valueOf(b & 255)));
        }

        return builder.toString();
    }

    @SubscribeEvent
    public void save(ChunkDataEvent.Save event)
    {
        // Client-side worlds keep no stamps, so nothing is written there.
        if (event.world.field_72995_K)
        {
            return;
        }

        Stamp stamp = get(event.getChunk());

        if (stamp == null)
        {
            return;
        }

        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74768_a("version", 1);
        tag.func_74778_a("baseline", stamp.baseline);
        tag.func_74778_a("profile", stamp.profile);
        tag.func_74778_a("completed", stamp.completed);
        tag.func_74778_a("pending", stamp.pending);
        tag.func_74757_a("edited", stamp.edited);
        event.getData().func_74782_a(TAG, tag);
        tag.func_74778_a("featuresCompleted", stamp.featuresCompleted);
        NBTTagList info = new NBTTagList();

        for (String entry : stamp.featureInfo)
        {
            info.func_74742_a(new NBTTagString(entry));
        }

        tag.func_74782_a("featureInfo", info);
    }

    @SubscribeEvent
    public void load(ChunkDataEvent.Load event)
    {
        if (event.world.field_72995_K || !event.getData().func_150297_b(TAG, 10))
        {
            return;
        }

        NBTTagCompound tag = event.getData().func_74775_l(TAG);

        // Any other version is ignored, and the chunk then loads with no stamp.
        if (tag.func_74762_e("version") != 1)
        {
            return;
        }

        Stamp stamp = new Stamp();
        stamp.baseline = tag.func_74779_i("baseline");
        stamp.profile = tag.func_74779_i("profile");
        stamp.completed = tag.func_74779_i("completed");
        stamp.pending = tag.func_74779_i("pending");
        stamp.edited = tag.func_74767_n("edited");

        // Only a stamp whose baseline and profile are both 64 lowercase hex characters is
        // registered. The lines below keep filling the same object, so a registered stamp still
        // receives its feature fields.
        if (stamp.baseline.matches("[0-9a-f]{64}") && stamp.profile.matches("[0-9a-f]{64}"))
        {
            states.put(event.getChunk(), stamp);
        }

        stamp.featuresCompleted = tag.func_74779_i("featuresCompleted");
        NBTTagList info = tag.func_150295_c("featureInfo", 8);

        // More than 256 entries, or an entry longer than 256 characters, marks the chunk as edited
        // and stops reading, keeping only the entries accepted so far.
        if (info.func_74745_c() > 256)
        {
            stamp.edited = true;
            return;
        }

        for (int i = 0; i < info.func_74745_c(); ++i)
        {
            String entry = info.func_150307_f(i);

            if (entry.length() > 256)
            {
                stamp.edited = true;
                return;
            }

            stamp.featureInfo.add(entry);
        }
    }

    /**
     * Block events carry block coordinates, and shifting by 4 gives chunk coordinates, for example
     * x = -1 gives chunk -1 and x = 31 gives chunk 1. The chunk-exists check stops an edit event
     * from loading a chunk just to flag it.
     */
    private static void edited(BlockEvent event)
    {
        if (event.world.field_72995_K || !event.world.func_72863_F().func_73149_a(event.x >> 4, event.z >> 4))
        {
            return;
        }

        Chunk chunk = event.world.func_72964_e(event.x >> 4, event.z >> 4);
        Stamp stamp = get(chunk);

        if (stamp != null)
        {
            stamp.edited = true;
            // Marking the chunk modified makes sure a later save event runs and writes the edited
            // flag out.
            chunk.func_76630_e();
        }
    }

    @SubscribeEvent
    public void place(BlockEvent.PlaceEvent event)
    {
        if (!event.isCanceled())
        {
            edited(event);
        }
    }

    @SubscribeEvent
    public void broken(BlockEvent.BreakEvent event)
    {
        if (!event.isCanceled())
        {
            edited(event);
        }
    }

    public static void clear()
    {
        states.clear();
    }
}
