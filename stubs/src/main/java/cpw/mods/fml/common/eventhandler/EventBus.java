// Stand-in for FML 1.7.10's EventBus: the same bus as Forge 1.16's, which reads both generations' @SubscribeEvent.
package cpw.mods.fml.common.eventhandler;

public class EventBus extends net.minecraftforge.eventbus.EventBus {
}
