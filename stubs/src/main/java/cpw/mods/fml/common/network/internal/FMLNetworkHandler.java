// Stand-in for FML 1.7.10's FMLNetworkHandler: opens a mod's GUI for a player through the GUI handler it registered.
package cpw.mods.fml.common.network.internal;

import cpw.mods.fml.common.network.NetworkRegistry;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class FMLNetworkHandler {
    public static void openGui(EntityPlayer player, Object mod, int id, World world, int x, int y, int z) {
        NetworkRegistry.INSTANCE.openGui(player, mod, id, world, x, y, z);
    }
}
