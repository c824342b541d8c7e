/*
 * Holds the mod's version string as one shared constant.
 */
package com.quaveren;

/**
 * Central mod version.
 */
public final class BuildVersion {

	public static final String VERSION = "1.0.3.4";

	private BuildVersion() {
	}
}
