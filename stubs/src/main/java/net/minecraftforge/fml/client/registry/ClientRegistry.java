// Stand-in for Forge 1.16's ClientRegistry: key bindings and tile entity renderers.
package net.minecraftforge.fml.client.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.tileentity.TileEntityRenderer;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;

public class ClientRegistry {
    public static final List<KeyBinding> KEYS = new ArrayList<>();

    /**
     * Only appends to KEYS; Forge adds the key to the game settings' bindings.
     */
    public static void registerKeyBinding(KeyBinding key) { KEYS.add(key); }

    public static <T extends TileEntity> void bindTileEntityRenderer(TileEntityType<T> type, Function<? super TileEntityRendererDispatcher, ? extends TileEntityRenderer<? super T>> factory) {
        TileEntityRendererDispatcher.field_147556_a.renderers.put(type, factory.apply(TileEntityRendererDispatcher.field_147556_a));
    }
}
