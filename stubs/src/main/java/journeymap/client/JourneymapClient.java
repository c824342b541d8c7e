// Stand-in for JourneyMap's client (another mod): it has started once the client is in a world, whose save folder names it.
package journeymap.client;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

public class JourneymapClient {
    private static final JourneymapClient INSTANCE = new JourneymapClient();

    public static JourneymapClient getInstance() { return INSTANCE; }

    public boolean started() { return Minecraft.func_71410_x().field_71441_e != null && MinecraftServer.func_71276_C() != null; }

    public String getCurrentWorldId() { return MinecraftServer.func_71276_C().func_71218_a(0).func_72860_G().func_75765_b().getName(); }
}
