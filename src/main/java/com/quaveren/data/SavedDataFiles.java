package com.quaveren.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.storage.DimensionSavedDataManager;
import net.minecraft.world.storage.FolderName;
import net.minecraft.world.storage.WorldSavedData;

/** Loads saved world data, refusing to replace an existing file that could not be read. */
final class SavedDataFiles {
	private SavedDataFiles() {}

	/**
	 * Resolves to data/<id>.dat under the world folder; get checks this file to tell "never saved"
	 * from "failed to load".
	 */
	static Path path(MinecraftServer server, String id) {
		return server.func_240776_a_(FolderName.field_237253_i_)
			.resolve("data").resolve(id + ".dat");
	}

	/** The data is kept in the overworld's storage. */
	static <T extends WorldSavedData> T get(
		MinecraftServer server, String id, Supplier<T> factory
	) {
		DimensionSavedDataManager storage =
			server.func_241755_D_().func_217481_x();
		T existing = storage.func_215753_b(factory, id);
		if (existing != null) return existing;
		// No data came back, yet the file exists, so reading it failed; creating fresh data here
		// would replace it.
		if (Files.exists(path(server, id))) {
			throw new IllegalStateException(
				"Cannot load " + id + ".dat; preserve and repair the existing file before using Xenofactions.");
		}
		return storage.func_215752_a(factory, id);
	}
}
