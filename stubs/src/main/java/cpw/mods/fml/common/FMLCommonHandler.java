// Stand-in for FML 1.7.10's FMLCommonHandler: holds the FML event bus.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
    private final EventBus bus = new EventBus();

    public static FMLCommonHandler instance() { return INSTANCE; }
    public EventBus bus() { return bus; }
    /** getEffectiveSide: one thread runs both here; the client's side while it does the client's work. */
    public cpw.mods.fml.relauncher.Side getEffectiveSide() { return net.minecraft.client.Minecraft.func_71410_x().inClientWork() ? cpw.mods.fml.relauncher.Side.CLIENT : cpw.mods.fml.relauncher.Side.SERVER; }
}
