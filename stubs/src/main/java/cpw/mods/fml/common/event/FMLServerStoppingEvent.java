// Stand-in for FML 1.7.10's server stopping event.
package cpw.mods.fml.common.event;

public class FMLServerStoppingEvent {
}
