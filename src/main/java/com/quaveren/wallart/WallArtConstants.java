package com.quaveren.wallart;

import java.util.Locale;

/**
 * What both sides agree on for wall images: an image is named by the SHA-256 of its PNG bytes,
 * written as 64 lower-case hex digits, and travels in chunks.
 */
public final class WallArtConstants {
	/** The most bytes one chunk carries, and the largest image. */
	public static final int CHUNK_BYTES = 24576, MAX_IMAGE_BYTES = 2 * 1024 * 1024;

	private WallArtConstants() {}

	public static boolean validHash(String hash) {
		return hash != null && hash.length() == 64 && hash.toLowerCase(Locale.ROOT).equals(hash) && hash.chars().allMatch(c -> Character.digit(c, 16) >= 0);
	}
}
