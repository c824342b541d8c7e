// Stand-in for JourneyMap's FileHandler (another mod): a single-player world's map folder under the game folder.
package journeymap.client.io;

import java.io.File;

import journeymap.client.JourneymapClient;
import net.minecraft.client.Minecraft;

public class FileHandler {
    public static File getJMWorldDir(Minecraft mc) { return new File(mc.field_71412_D, "journeymap/data/sp/" + JourneymapClient.getInstance().getCurrentWorldId()); }
}
