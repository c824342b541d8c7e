// Stand-in for FML 1.7.10's NetworkRegistry: makes message channels and opens mods' GUIs on both sides.
package cpw.mods.fml.common.network;

import java.util.HashMap;
import java.util.Map;

import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.world.World;

public class NetworkRegistry {
    public static final NetworkRegistry INSTANCE = new NetworkRegistry();
    private final Map<Object, IGuiHandler> guiHandlers = new HashMap<>();

    public SimpleNetworkWrapper newSimpleChannel(String name) { return new SimpleNetworkWrapper(name); }

    public void registerGuiHandler(Object mod, IGuiHandler handler) { guiHandlers.put(mod, handler); }

    /** The server's container opens, then the client's screen for it; without a container nothing opens. */
    public void openGui(EntityPlayer player, Object mod, int id, World world, int x, int y, int z) {
        IGuiHandler handler = guiHandlers.get(mod);
        // Only a server player opens anything here, where FML shows a client-only screen when
        // given a client player.
        if (handler == null || !(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP server = (EntityPlayerMP) player;
        Object container = handler.getServerGuiElement(id, server, world, x, y, z);
        if (!(container instanceof Container)) return;
        if (server.field_71070_bA != server.field_71069_bz) server.func_71053_j();
        server.open((Container) container);
        Minecraft.func_71410_x().deliver(server, () -> {
            Minecraft client = Minecraft.func_71410_x();
            Object screen = handler.getClientGuiElement(id, client.field_71439_g, client.field_71441_e, x, y, z);
            if (screen instanceof GuiScreen) client.func_147108_a((GuiScreen) screen);
        });
    }
}
