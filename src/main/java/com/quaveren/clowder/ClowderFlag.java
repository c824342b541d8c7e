package com.quaveren.clowder;

/**
 * A faction's flag design, stored by ordinal in the faction's "flag" field. Name is the word
 * /c flag takes; show tells whether players may pick it.
 */
public enum ClowderFlag {
	NONE(false), TRI(true), VTRI(true), BCROSS(true), WCROSS(true), JULIA(true), USSR(true), ASTERISK(true), PC(false);

	public final String name;
	public final boolean show;

	ClowderFlag(boolean show) {
		this.name = name().toLowerCase(java.util.Locale.ROOT);
		this.show = show;
	}
}
