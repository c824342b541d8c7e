package com.quaveren.tdm;

/**
 * An administrator's selection while editing a team deathmatch map: two corners, A and B, in one
 * dimension. The minigame that makes selections is not in this code base; AdminSelectionSyncPacket
 * carries one to the client's editor.
 */
public final class AdminSelectionManager {

	private AdminSelectionManager() {}

	/** What the selection marks. */
	public enum Type { AREA }

	public static final class Selection {
		public Type type = Type.AREA;
		public String map = "";
		public int dimension;
		public boolean hasA, hasB;
		public int ax, ay, az, bx, by, bz;
	}
}
