/*
 * A large flag whose TileEntityFlagBig is driven only on the server. Placement turns the placer's
 * facing into metadata 2 to 5. A right-click from a non-sneaking player does one of three things:
 * with a hatchet it adds a claim from the hatchet's stored corner coordinates, with the debug item
 * anywhere in the inventory it copies the held stack into slot 1, and otherwise it opens GUI 19.
 */
package com.quaveren.blocks.clowder;

import com.quaveren.items.ModItems;
import com.quaveren.main.MainRegistry;
import com.quaveren.tileentity.clowder.TileEntityFlagBig;

import cpw.mods.fml.common.network.internal.FMLNetworkHandler;

import java.util.Random;

import net.minecraft.block.BlockContainer;
import net.minecraft.block.material.Material;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.util.MathHelper;
import net.minecraft.world.World;

public class FlagBig extends BlockContainer {

	public FlagBig(Material m) {
		super(m);
	}
	
	@Override
	public TileEntity func_149915_a(World world, int meta){
		return new TileEntityFlagBig();
	}
	
	@Override
	public int func_149645_b() {
		return -1;
	}
	
	public boolean func_149662_c() {
        return false;
    }
	
    public boolean func_149686_d()
    {
        return false;
    }
    
    @Override
    public Item func_149650_a(int i, Random rand, int j){
        return null;
    }
    
    @Override
    public void func_149689_a(World world, int x, int y, int z, EntityLivingBase player, ItemStack itemStack){
    	
    	// Yaw is scaled to quarter turns, rounded and masked to 0 to 3. For example, yaw 90 gives
    	// 1.5, which floors to 1 and stores metadata 5.
    	int rot = MathHelper.func_76128_c((double)(player.field_70177_z * 4.0F / 360.0F) + 0.5D) & 3;
    	if(rot == 0) 
			world.func_72921_c(x, y, z, 2, 2);
    	if(rot == 1) 
    		world.func_72921_c(x, y, z, 5, 2);
    	if(rot == 2) 
    		world.func_72921_c(x, y, z, 3, 2);
    	if(rot == 3)
    		world.func_72921_c(x, y, z, 4, 2);
    	
    	super.func_149689_a(world, x, y, z, player, itemStack);
    }
    
    @Override
    public boolean func_149727_a(World world, int x, int y, int z,
            EntityPlayer player, int side, float xOffset, float yOffset, float zOffset)
    {
		// The client returns true at once; all the work below runs only when field_72995_K is
		// false.
		if (world.field_72995_K) return true;

		if (!player.func_70093_af())
		{
			ItemStack currentItem = player.func_70694_bm();

			if (currentItem != null)
			{
				if (currentItem.func_77973_b() == ModItems.hatchet)
				{
					// A hatchet without NBT still consumes the click but claims nothing.
					if (currentItem.func_77942_o())
					{
						TileEntityFlagBig flag = (TileEntityFlagBig) world.func_147438_o(x, y, z);
						if (flag != null)
						{
							NBTTagCompound nbt = currentItem.field_77990_d;
							flag.addClaim(nbt.func_74762_e("xCoord1"), nbt.func_74762_e("zCoord1"),
								nbt.func_74762_e("xCoord2"), nbt.func_74762_e("zCoord2"));
							// The notice is sent only when addClaim left a non-empty message.
							if (!flag.terrainClaimNotice.isEmpty())
								player.func_145747_a(new ChatComponentText(flag.terrainClaimNotice));
						}
					}

					return true;
				}

				// The debug item may be anywhere in the inventory, but it is the held stack that
				// is copied, with its count forced to 1.
				if (player.field_71071_by.func_146028_b(ModItems.debug))
				{
					TileEntityFlagBig flag = (TileEntityFlagBig) world.func_147438_o(x, y, z);
					flag.slots[1] = player.func_70694_bm().func_77946_l();
					flag.slots[1].field_77994_a = 1;
					flag.func_70296_d();

					return true;
				}
			}

			// Reached with an empty hand or with any other item.
			FMLNetworkHandler.openGui(player, MainRegistry.instance, 19, world, x, y, z);

			return true;
		}
		else
		{
			return false;
		}
    }
}
