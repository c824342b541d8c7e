// Stand-in for FML 1.7.10's EventPriority: the same order as Forge 1.16's.
package cpw.mods.fml.common.eventhandler;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
