// Stand-in for Minecraft 1.16's ScreenManager: the screen factory of each menu type.
package net.minecraft.client.gui;

import java.util.Map;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.inventory.container.ContainerType;
import net.minecraft.util.text.ITextComponent;

/**
 * Pre-registers only the chest menu, where Minecraft 1.16 registers every vanilla menu, and create
 * hands back the screen rather than opening it as openScreen does.
 */
public class ScreenManager {
    private static final Map<ContainerType<?>, IScreenFactory<?, ?>> FACTORIES = new java.util.LinkedHashMap<>();

    static { func_216911_a(net.minecraft.tileentity.ChestTileEntity.MENU, net.minecraft.client.gui.screen.inventory.ChestScreen::new); }

    public static java.util.List<String> names() { java.util.List<String> n = new java.util.ArrayList<>(); for (ContainerType<?> t : FACTORIES.keySet()) if (t.getRegistryName() != null) n.add(String.valueOf(t.getRegistryName())); return n; }

    /** registerFactory */
    public static <M extends Container, U extends Screen> void func_216911_a(ContainerType<? extends M> type, IScreenFactory<M, U> factory) {
        if (FACTORIES.put(type, factory) != null) throw new IllegalStateException("Duplicate attempt to register a screen factory for " + type.getRegistryName());
    }

    /** The screen for a menu, or null when its type has no factory. */
    @SuppressWarnings("unchecked")
    public static <M extends Container> Screen create(ContainerType<?> type, M menu, PlayerInventory inventory, ITextComponent title) {
        IScreenFactory<M, ?> factory = (IScreenFactory<M, ?>) FACTORIES.get(type);
        return factory == null ? null : factory.create(menu, inventory, title);
    }

    public interface IScreenFactory<T extends Container, U extends Screen> {
        U create(T menu, PlayerInventory inventory, ITextComponent title);
    }
}
