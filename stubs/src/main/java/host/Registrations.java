// The launcher's start report: what the mods registered.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.command.CommandSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

final class Registrations {
    private Registrations() {}

    static void print(List<String> mods) {
        for (String mod : mods) {
            line(mod, "blocks", ForgeRegistries.BLOCKS);
            line(mod, "items", ForgeRegistries.ITEMS);
            line(mod, "tile entity types", ForgeRegistries.TILE_ENTITIES);
            line(mod, "menus", ForgeRegistries.CONTAINERS);
            line(mod, "sounds", ForgeRegistries.SOUND_EVENTS);
        }
        Console.info("1.7.10 tile entities: " + String.join(", ", net.minecraft.tileentity.TileEntity.legacyIds()));
        Console.info("Network channels: " + net.minecraftforge.fml.network.NetworkRegistry.names());
        Console.info("Recipe conditions: " + net.minecraftforge.common.crafting.CraftingHelper.names());
        Console.info("Key bindings: " + ClientRegistry.KEYS.stream().map(k -> k.func_151464_g()).collect(Collectors.joining(", ")));
        Console.info("Tile renderers: " + TileEntityRendererDispatcher.field_147556_a.renderers.entrySet().stream().map(e -> e.getKey().getRegistryName() + " -> " + e.getValue().getClass().getSimpleName()).collect(Collectors.joining(", ")));
        Console.info("1.7.10 tile renderers: " + cpw.mods.fml.client.registry.ClientRegistry.RENDERERS.entrySet().stream().map(e -> e.getKey().getSimpleName() + " -> " + e.getValue().getClass().getSimpleName()).collect(Collectors.joining(", ")));
        Console.info("1.7.10 block renderers: " + cpw.mods.fml.client.registry.RenderingRegistry.BLOCK_HANDLERS.entrySet().stream().map(e -> e.getKey() + " -> " + e.getValue().getClass().getSimpleName()).collect(Collectors.joining(", ")));
        Console.info("Screens: " + net.minecraft.client.gui.ScreenManager.names());
    }

    static void commands(MinecraftServer server) {
        List<String> commands = new ArrayList<>();
        for (CommandNode<CommandSource> node : server.func_195571_aL().func_197054_a().getRoot().getChildren()) commands.add(node.getName());
        Console.info("Commands: " + String.join(", ", commands));
        Console.info("1.7.10 commands: " + String.join(", ", server.func_71187_D().func_71555_a().keySet()));
    }

    private static void line(String mod, String kind, IForgeRegistry<?> registry) {
        List<String> names = new ArrayList<>();
        for (ResourceLocation key : registry.getKeys()) if (key.func_110624_b().equals(mod)) names.add(key.toString());
        Console.info("Registered " + names.size() + " " + kind + ": " + String.join(", ", names));
    }
}
