// Stand-in for Forge's Dist: the launcher plays both sides in one process.
package net.minecraftforge.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
