// Stand-in for FML 1.7.10's GameRegistry: a 1.7.10 mod's items go into the one item registry, under the mod's namespace.
package cpw.mods.fml.common.registry;

import net.minecraft.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

public class GameRegistry {
    /** The mods here all have the id hfr. */
    private static final String MOD = "hfr";

    public static void registerItem(Item item, String name) { ForgeRegistries.ITEMS.register(item.setRegistryName(MOD, name)); }
}
