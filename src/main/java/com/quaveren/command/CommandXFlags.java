/*
 * Gives the sending player 64 conquest flag blocks when a gameplay setting and the static war flag
 * are both enabled. The command is open to every sender, but non-players and disabled states
 * quietly do nothing.
 */
package com.quaveren.command;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.config.GameplayConfig;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ChatComponentText;

public class CommandXFlags extends CommandBase {

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean func_71519_b(ICommandSender sender) {
        return true;
    }

    @Override
    public String func_71517_b() {
        return "xflags";
    }
    public String func_71518_a(ICommandSender sender) {return "/xflags";}

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (sender instanceof EntityPlayerMP) {

            EntityPlayerMP player = (EntityPlayerMP) sender;

            // Both conditions must hold; otherwise no items are given and no message is sent.
            if (GameplayConfig.b("enableConquestFlagsCommand") && CommandClowderAdmin.WARENABLED) {

                ItemStack stack = new ItemStack(ModBlocks.clowder_conquerer, 64);
                // Adding to the inventory lowers the stack's size by the amount that fit, so any
                // remainder is dropped into the world beside the player instead of being lost.
                player.field_71071_by.func_70441_a(stack);
                if (stack.field_77994_a > 0) {
                    player.func_71019_a(stack, false);
                }

                // Notify player
                player.func_145747_a(new ChatComponentText("Conquest Flags Given! (usable only against active war enemies)"));
            }
        }
    }
}
