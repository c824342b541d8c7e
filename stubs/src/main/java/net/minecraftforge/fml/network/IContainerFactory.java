// Stand-in for Forge 1.16's IContainerFactory.
package net.minecraftforge.fml.network;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.Container;
import net.minecraft.network.PacketBuffer;

/**
 * Unlike Forge's interface, this stub does not extend ContainerType.IFactory, so it has no
 * two-argument create that passes null data.
 */
public interface IContainerFactory<T extends Container> {
    T create(int windowId, PlayerInventory inventory, PacketBuffer data);
}
