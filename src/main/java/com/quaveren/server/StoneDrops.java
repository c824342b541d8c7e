/*
 * Keeps a list of extra item drops, read from stonedrops.json in the Forge config directory, and
 * rolls them at a block position. load parses the file into two forms: the raw JSON in retained
 * and the decoded Entry objects in entries. add and remove edit a copy of retained and pass it to
 * save. save decodes every element again, writes the file through a temporary file, and only then
 * replaces both in-memory forms. A failed load sets failure, which turns off drops and makes list
 * and save throw until the next clear or load. drops checks each entry's Y range and chance, and
 * spawn places each matching item.
 */
package com.quaveren.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaveren.data.PlayerTimers;
import com.quaveren.main.Xenofactions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.item.ItemEntity;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.nbt.JsonToNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.server.ServerWorld;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

public final class StoneDrops {
	/**
	 * Pretty-printing Gson, used only by save to write the array back to disk.
	 */
	private static final Gson JSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Decoded form of retained, element for element in the same order. drops and list read this
	 * list, while add and remove edit retained.
	 */
	private static final List<Entry> entries = new ArrayList<>();
	/**
	 * Last JSON array loaded or saved. add and remove start from it, so properties in each element
	 * that Entry ignores are written back unchanged.
	 */
	private static JsonArray retained = new JsonArray();
	/**
	 * Message from the last failed load, or null. clear resets it.
	 */
	private static String failure;

	private static Path path() {
		return FMLPaths.CONFIGDIR.get().resolve("stonedrops.json");
	}

	private static final class Entry {
		final ItemStack stack;
		final double chance;
		final Integer min;
		final Integer max;

		/**
		 * Throws when a required field is missing, since tag.get then returns null, or when a
		 * value is out of range. load and save catch any Exception, so one bad element rejects the
		 * whole array. count must be at least 1 and metadata at least 0.
		 */
		Entry(JsonObject tag) throws CommandSyntaxException {
			Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(tag.get("itemName").getAsString()));
			if (item == null || item == Items.field_190931_a) throw new IllegalArgumentException("Unregistered native stone-drop item.");
			int count = tag.get("count").getAsInt();
			int meta = tag.has("metadata") ? tag.get("metadata").getAsInt() : 0;
			// Non-zero metadata is only accepted as damage on damageable items.
			if (count <= 0 || meta < 0 || meta != 0 && item.func_77612_l() == 0) throw new IllegalArgumentException("Use native item registry names for legacy metadata variants.");

			stack = new ItemStack(item, count);
			if (meta != 0) stack.func_196085_b(meta);
			if (tag.has("nbtData") && !tag.get("nbtData").isJsonNull()) stack.func_77982_d(JsonToNBT.func_180713_a(tag.get("nbtData").getAsString()));

			// chance is a fraction: drops keeps an entry when the random double is below it, and
			// list shows 0.25 as 25.0%.
			chance = tag.get("chance").getAsDouble();
			if (!Double.isFinite(chance)) throw new IllegalArgumentException("Stone-drop chance must be finite.");
			min = tag.has("minY") && !tag.get("minY").isJsonNull() ? tag.get("minY").getAsInt() : null;
			max = tag.has("maxY") && !tag.get("maxY").isJsonNull() ? tag.get("maxY").getAsInt() : null;
			if (min != null && max != null && min > max) throw new IllegalArgumentException("Invalid stone-drop Y range.");
		}
	}

	public static void clear() {
		entries.clear();
		retained = new JsonArray();
		failure = null;
	}

	public static void load() {
		// Clearing first means a missing or broken file leaves no entries. A missing file is not
		// treated as a failure.
		clear();
		if (!Files.exists(path())) return;
		try (Reader reader = Files.newBufferedReader(path(), StandardCharsets.UTF_8)) {
			JsonElement root = new JsonParser().parse(reader);
			if (!root.isJsonArray()) throw new IllegalArgumentException("Expected a stone-drop list.");
			// Every element is decoded into next before anything is published, so entries gets all
			// of the file or none of it.
			List<Entry> next = new ArrayList<>();
			for (JsonElement tag : root.getAsJsonArray()) next.add(new Entry(tag.getAsJsonObject()));
			retained = root.getAsJsonArray();
			entries.addAll(next);
		} catch (Exception invalid) {
			failure = "Stone drops disabled; preserve and repair config/stonedrops.json: " + invalid.getMessage();
			Xenofactions.LOGGER.error(failure);
		}
	}

	private static void save(JsonArray next) {
		// Thrown outside the try, so it reaches the caller unwrapped.
		if (failure != null) throw new IllegalStateException(failure);
		Path temporary = path().resolveSibling("stonedrops.json.tmp");
		try {
			List<Entry> decoded = new ArrayList<Entry>();
			// Decoding the candidate array first rejects a bad element before the file or memory
			// is touched.
			for (JsonElement tag : next) decoded.add(new Entry(tag.getAsJsonObject()));
			if (Files.exists(path())) {
				// The backup is copied once, from the file as it stood before the first save, and
				// is never overwritten afterward.
				Path backup = path().resolveSibling("stonedrops.json.migration-1.16.5.bak");
				if (!Files.exists(backup)) Files.copy(path(), backup);
			}
			// Writing to a sibling temporary file and moving it over the target keeps a partly
			// written file from replacing the config. A plain replacing move is used when an
			// atomic move is not supported.
			Files.write(temporary, JSON.toJson(next).getBytes(StandardCharsets.UTF_8));
			try {
				Files.move(temporary, path(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (AtomicMoveNotSupportedException unsupported) {
				Files.move(temporary, path(), StandardCopyOption.REPLACE_EXISTING);
			}
			// Memory changes only after the move succeeds, so a failed write leaves retained and
			// entries as they were.
			retained = next;
			entries.clear();
			entries.addAll(decoded);
		} catch (Exception invalid) {
			throw new IllegalStateException("Stone drops were not changed: " + invalid.getMessage(), invalid);
		} finally {
			// After a successful move the temporary file is already gone and this does nothing. It
			// matters when the write or the move failed.
			try { Files.deleteIfExists(temporary); } catch (IOException ignored) { Xenofactions.LOGGER.warn("Could not remove stone-drop temporary file."); }
		}
	}

	public static String add(ItemStack held, double chance, Integer min, Integer max) {
		if (held.func_190926_b() || !Double.isFinite(chance) || min != null && max != null && min > max) throw new IllegalArgumentException("Hold an item and use a finite chance and valid Y range.");
		// The new element takes the held stack's registry name, metadata, count and optional tag
		// text. save then validates it with the same Entry constructor that load uses.
		JsonArray next = PlayerTimers.copyElement(retained).getAsJsonArray();
		JsonObject tag = new JsonObject();
		tag.addProperty("itemName", held.func_77973_b().getRegistryName().toString());
		tag.addProperty("metadata", held.func_77952_i());
		tag.addProperty("count", held.func_190916_E());
		tag.addProperty("chance", chance);
		if (held.func_77942_o()) tag.addProperty("nbtData", held.func_77978_p().toString());
		if (min != null) tag.addProperty("minY", min);
		if (max != null) tag.addProperty("maxY", max);
		next.add(tag);
		save(next);
		return "Stone drop added.";
	}

	public static String remove(int index) {
		// index is 1-based, matching list's numbering, so remove(1) drops element 0. Checking
		// against entries works because load and save keep it the same length and order as
		// retained.
		if (index < 1 || index > entries.size()) throw new IllegalArgumentException("Stone-drop index is out of range.");
		JsonArray next = PlayerTimers.copyElement(retained).getAsJsonArray();
		next.remove(index - 1);
		save(next);
		return "Stone drop removed.";
	}

	public static String list(int requestedPage) {
		if (failure != null) throw new IllegalStateException(failure);
		if (entries.isEmpty()) return "No custom stone drops are configured.";
		// Eight entries per page, rounded up. With 17 entries, (17 + 7) / 8 = 3 pages, and page 3
		// shows only entry 17. Requests below 1 or past the last page are clamped.
		int pages = (entries.size() + 7) / 8;
		int page = Math.min(Math.max(1, requestedPage), pages);
		StringBuilder text = new StringBuilder("Custom stone drops — page " + page + "/" + pages);
		for (int i = (page - 1) * 8; i < Math.min(entries.size(), page * 8); i++) {
			Entry entry = entries.get(i);
			// The Y range is shown only when both bounds exist. This matches drops, where a single
			// bound does not filter.
			text.append('\n').append(i + 1).append(": ").append(entry.stack.func_200301_q().getString()).append(" x").append(entry.stack.func_190916_E()).append(" | ").append(entry.stack.func_77973_b().getRegistryName()).append(" | ").append(entry.chance * 100.0).append("% | ").append(entry.min != null && entry.max != null ? "Y " + entry.min + "–" + entry.max : "any height");
		}
		return text.toString();
	}

	public static void drops(ServerWorld world, BlockPos pos) {
		// A failed load disables drops silently; list and save report the failure instead.
		if (failure != null) return;
		for (Entry entry : entries) {
			// Each entry rolls on its own, so one block position can spawn several entries.
			if (entry.min != null && entry.max != null && (pos.func_177956_o() < entry.min || pos.func_177956_o() > entry.max) || world.field_73012_v.nextDouble() >= entry.chance) continue;
			spawn(world, pos, entry.stack.func_77946_l());
		}
	}

	public static void spawn(ServerWorld world, BlockPos pos, ItemStack stack) {
		// The item entity appears at the block's center, 0.5 in from its corner on all three axes.
		world.func_217376_c(new ItemEntity(world, pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5, stack));
	}

	private StoneDrops() {
	}
}
