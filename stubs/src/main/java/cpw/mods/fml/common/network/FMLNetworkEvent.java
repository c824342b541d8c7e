// Stand-in for FML 1.7.10's FMLNetworkEvent: the client's connection to its server ended.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.Event;

public class FMLNetworkEvent extends Event {
    public static class ClientDisconnectionFromServerEvent extends FMLNetworkEvent {}
}
