/*
 * Forge GUI handler that builds a server container and the matching client screen for each mod GUI
 * ID, using the tile entity at (x, y, z). Both methods handle EnderChestInteraction.GUI_ID first
 * and require the block to be an ender chest with a TileEntityEnderChest. Next they switch on the
 * ID and return null if the tile is not the expected class or the ID is unknown. Each numbered
 * case pairs a container on the server with a GUI on the client for the same tile class. ID 11
 * appears only on the client, and it too returns null.
 */
package com.quaveren.handler;

import com.quaveren.ender.RestrictedEnderChestContainer;
import com.quaveren.inventory.container.ContainerFactory;
import com.quaveren.inventory.container.ContainerFlagBig;
import com.quaveren.inventory.container.ContainerGrainMill;
import com.quaveren.inventory.container.ContainerMachineNet;
import com.quaveren.inventory.container.ContainerMachineUni;
import com.quaveren.inventory.container.ContainerTemple;
import com.quaveren.inventory.gui.GUIFactory;
import com.quaveren.inventory.gui.GUIGrainmill;
import com.quaveren.inventory.gui.GUIMachineNet;
import com.quaveren.inventory.gui.GUIMachineUni;
import com.quaveren.inventory.gui.GUITemple;
import com.quaveren.inventory.gui.GuiFlagBig;
import com.quaveren.tileentity.clowder.TileEntityFlagBig;
import com.quaveren.tileentity.clowder.TileEntityOfficerChest;
import com.quaveren.tileentity.machine.TileEntityMachineFactory;
import com.quaveren.tileentity.machine.TileEntityMachineGrainmill;
import com.quaveren.tileentity.machine.TileEntityMachineNet;
import com.quaveren.tileentity.machine.TileEntityMachineTemple;
import com.quaveren.tileentity.machine.TileEntityMachineUni;

import cpw.mods.fml.common.network.IGuiHandler;

import net.minecraft.client.gui.inventory.GuiChest;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.ContainerChest;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityEnderChest;
import net.minecraft.world.World;

public class GUIHandler implements IGuiHandler {

	@Override
	public Object getServerGuiElement(int ID, EntityPlayer player, World world, int x, int y, int z) {
		// This may be null; every case below tests instanceof, which is false for null, so a
		// missing tile gives null.
		TileEntity entity = world.func_147438_o(x, y, z);

		if(ID == com.quaveren.ender.EnderChestInteraction.GUI_ID) {
			if(world.func_147439_a(x, y, z) != Blocks.field_150477_bB || !(entity instanceof TileEntityEnderChest))
				return null;
			// The player's ender inventory receives the chest tile through func_146031_a before
			// the container or screen is built around that inventory.
			player.func_71005_bN().func_146031_a((TileEntityEnderChest) entity);
			// field_72995_K picks the type: when set, a GuiChest; otherwise the restricted
			// container. The same code therefore serves either side.
			return world.field_72995_K
					? new GuiChest(player.field_71071_by, player.func_71005_bN())
					: new RestrictedEnderChestContainer(player.field_71071_by, player.func_71005_bN());
		}

		// With IDs 10, 15, 19, 20, 25, 30 and 36, a tile of the wrong class returns null, so that
		// GUI does not open.
		switch(ID) {
		case 10:
			if(entity instanceof TileEntityMachineNet)
				return new ContainerMachineNet(player.field_71071_by, (TileEntityMachineNet)entity);
			return null;
		case 15:
			if(entity instanceof TileEntityMachineUni)
				return new ContainerMachineUni(player.field_71071_by, (TileEntityMachineUni)entity);
			return null;
		case 19:
			if(entity instanceof TileEntityFlagBig)
				return new ContainerFlagBig(player.field_71071_by, (TileEntityFlagBig)entity);
			return null;
		case 20:
			if(entity instanceof TileEntityMachineGrainmill)
				return new ContainerGrainMill(player.field_71071_by, (TileEntityMachineGrainmill)entity);
			return null;
		case 25:
			if(entity instanceof TileEntityMachineFactory)
				return new ContainerFactory(player.field_71071_by, (TileEntityMachineFactory)entity);
			return null;
		case 30:
			if(entity instanceof TileEntityMachineTemple)
				return new ContainerTemple(player.field_71071_by, (TileEntityMachineTemple)entity);
			return null;
		case 36:
			// The officer chest gets a plain ContainerChest with no restriction checks; case 36 on
			// the client builds a GuiChest over the same tile.
			if(entity instanceof TileEntityOfficerChest)
				return new ContainerChest(player.field_71071_by, (TileEntityOfficerChest)entity);
			return null;
		}

		return null;
	}

	@Override
	public Object getClientGuiElement(int ID, EntityPlayer player, World world, int x, int y, int z) {
		// The client must build a screen matching the container the server built for the same ID;
		// otherwise slot layouts would not line up.
		TileEntity entity = world.func_147438_o(x, y, z);
		
		if(ID == com.quaveren.ender.EnderChestInteraction.GUI_ID) {
			if(world.func_147439_a(x, y, z) != Blocks.field_150477_bB || !(entity instanceof TileEntityEnderChest))
				return null;
			// This branch repeats the server one exactly, including the field_72995_K choice, so
			// both methods agree on the ender chest.
			player.func_71005_bN().func_146031_a((TileEntityEnderChest) entity);
			return world.field_72995_K
					? new GuiChest(player.field_71071_by, player.func_71005_bN())
					: new RestrictedEnderChestContainer(player.field_71071_by, player.func_71005_bN());
		}
		// The ender branch comes before this check because it has its own instanceof test; every
		// numbered case below needs a tile.
		if(entity == null)
			return null;

		switch(ID) {
		case 10:
			if(entity instanceof TileEntityMachineNet)
				return new GUIMachineNet(player.field_71071_by, (TileEntityMachineNet)entity);
			return null;
		case 11:
			// The client knows ID 11 but returns no screen, and the server has no case for it, so
			// it falls to the final null there.
			return null;
		case 15:
			if(entity instanceof TileEntityMachineUni)
				return new GUIMachineUni(player.field_71071_by, (TileEntityMachineUni)entity);
			return null;
		case 19:
			if(entity instanceof TileEntityFlagBig)
				return new GuiFlagBig(player.field_71071_by, (TileEntityFlagBig)entity);
			return null;
		case 20:
			if(entity instanceof TileEntityMachineGrainmill)
				return new GUIGrainmill(player.field_71071_by, (TileEntityMachineGrainmill)entity);
			return null;
		case 25:
			if(entity instanceof TileEntityMachineFactory)
				return new GUIFactory(player.field_71071_by, (TileEntityMachineFactory)entity);
			return null;
		case 30:
			if(entity instanceof TileEntityMachineTemple)
				return new GUITemple(player.field_71071_by, (TileEntityMachineTemple)entity);
			return null;
		case 36:
			if(entity instanceof TileEntityOfficerChest)
				return new GuiChest(player.field_71071_by, (TileEntityOfficerChest)entity);
			return null;
		}
		
		// Unknown IDs reach here and open nothing.
		return null;
	}

}
