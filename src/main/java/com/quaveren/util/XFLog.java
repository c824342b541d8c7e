package com.quaveren.util;

import com.quaveren.main.MainRegistry;

/** The 1.7.10 half's log, written through the mod's logger. */
public final class XFLog {

	private XFLog() {
	}

	public static void info(String message) {
		MainRegistry.logger.info(message);
	}

	public static void error(String message, Throwable cause) {
		MainRegistry.logger.error(message, cause);
	}
}
