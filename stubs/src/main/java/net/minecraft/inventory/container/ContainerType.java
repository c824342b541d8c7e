// Stand-in for Minecraft 1.16's ContainerType: makes the client's copy of a menu.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.network.PacketBuffer;

public class ContainerType<T extends Container> extends net.minecraftforge.registries.ForgeRegistryEntry<ContainerType<?>> {
    private final Factory<T> factory;

    public ContainerType(Factory<T> factory) { this.factory = factory; }

    /** Forge's create: the client menu built from the opening packet's extra data. */
    public T create(int windowId, PlayerInventory inventory, PacketBuffer extraData) { return factory.create(windowId, inventory, extraData); }

    public interface Factory<T extends Container> {
        T create(int windowId, PlayerInventory inventory, PacketBuffer extraData);
    }
}
