// Stand-in for FML 1.7.10's Event: a Forge 1.16 event, so both generations' buses deliver it.
package cpw.mods.fml.common.eventhandler;

public class Event extends net.minecraftforge.eventbus.api.Event {
    public enum Result { DENY, DEFAULT, ALLOW }
}
