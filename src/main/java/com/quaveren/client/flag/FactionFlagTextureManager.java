package com.quaveren.client.flag;

import java.util.HashMap;
import java.util.Map;

/**
 * The custom flag each faction flies, as the client learns it from the banners players wear and
 * from faction decorations: faction name to the image hash of its flag.
 */
public final class FactionFlagTextureManager {

	private static final Map<String, String> FLAGS = new HashMap<String, String>();

	private FactionFlagTextureManager() {
	}

	/** An empty hash means the faction flies its pattern flag again. */
	public static void handleMetadata(String faction, String hash) {
		if (hash == null || hash.isEmpty()) FLAGS.remove(faction);
		else FLAGS.put(faction, hash);
	}

	public static int size() {
		return FLAGS.size();
	}
}
