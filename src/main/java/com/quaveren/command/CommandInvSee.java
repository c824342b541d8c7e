/*
 * Opens another online player's inventory for the command sender: the first argument names the
 * target, and an optional second argument armorslots switches to an armor view. The command needs
 * permission level 2, and the sender must be a player, because the view opens on the sender.
 */
package com.quaveren.command;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.PlayerNotFoundException;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;

public class CommandInvSee extends CommandBase {

    @Override
    public String func_71517_b() {
        return "invsee";
    }


    public String func_71518_a(ICommandSender sender)
    {
        return "/invsee <player> [armorslots]";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length < 1) throw new WrongUsageException(func_71518_a(sender));

        EntityPlayerMP viewer = func_71521_c(sender);
        EntityPlayerMP target = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[0]);
        if (target == null) throw new PlayerNotFoundException();

        // armorslots matches case-insensitively; any other second argument falls back to the main
        // inventory view.
        if (args.length >= 2 && "armorslots".equalsIgnoreCase(args[1])) {
            // The viewer's open container is closed first, so the new view replaces it.
            viewer.func_71128_l();
            viewer.func_71007_a(new InvSeeArmorInventory(target));
            return;
        }

        InvSeeInventory inv = new InvSeeInventory(target);
        viewer.func_71128_l();
        viewer.func_71007_a(inv);
    }
}
