package com.quaveren.util;

/** Formatting codes in chat text. */
public final class ChatFormatting {

	private ChatFormatting() {
	}

	/** The text without its section-sign formatting codes. */
	public static String stripFormatting(String text) {
		return text == null ? null : text.replaceAll("(?i)\u00a7[0-9a-fk-or]", "");
	}
}
