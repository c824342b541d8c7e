/*
 * Handles the leaderboard subcommand in three forms: with no further argument it prints usage,
 * with give it hands the sender a leaderboard block, and with coordinates plus a metric it sets
 * the metric on an existing leaderboard tile entity. Arguments arrive with the subcommand word
 * still at index zero, so coordinates start at index one.
 */
package com.quaveren.command;

import com.quaveren.blocks.ModBlocks;
import com.quaveren.leaderboard.FactionLeaderboards;
import com.quaveren.tileentity.TileEntityFactionLeaderboard;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

/** Keeps {@code /xc leaderboard give} and placement in one small command path. */
public final class LeaderboardCommandHandler {

    private LeaderboardCommandHandler() { }

    public static void execute(ICommandSender sender, String[] args) {
        // Senders who fail the level-3 check for xclowder get no reply at all, whereas the
        // presence command throws a permission error.
        if (!sender.func_70003_b(3, "xclowder")) return;
        if (args.length == 1) {
            sender.func_145747_a(new ChatComponentText(
                    "/xc leaderboard give | /xc leaderboard <x> <y> <z> <territory|prestige|money|kills>"));
            return;
        }
        if (args.length == 2 && "give".equalsIgnoreCase(args[1])) {
            EntityPlayerMP player = CommandBase.func_71521_c(sender);
            ItemStack stack = new ItemStack(ModBlocks.factionLeaderboard);
            // When the inventory insert fails and the stack still holds items, the remainder is
            // dropped at the player instead of being lost.
            if (!player.field_71071_by.func_70441_a(stack) && stack.field_77994_a > 0) {
                player.func_71019_a(stack, false);
            }
            sender.func_145747_a(new ChatComponentText(
                    "Place the Faction Leaderboard; sneak-right-click with an empty hand to select its metric."));
            return;
        }
        // Every other argument count ends here, including two arguments whose second is not give;
        // a full call such as leaderboard 10 64 -5 kills has exactly five entries.
        if (args.length != 5) {
            throw new WrongUsageException(
                    "/xc leaderboard <x> <y> <z> <territory|prestige|money|kills>");
        }
        int x = CommandBase.func_71526_a(sender, args[1]);
        // Height is parsed with bounds 0 to 255, so 300 is rejected, while x and z have no bounds.
        int y = CommandBase.func_71532_a(sender, args[2], 0, 255);
        int z = CommandBase.func_71526_a(sender, args[3]);
        FactionLeaderboards.Metric metric = FactionLeaderboards.Metric.parse(args[4]);
        if (metric == null) throw new WrongUsageException("Metric: territory, prestige, money or kills");
        World world = sender.func_130014_f_();
        // The loaded check comes before the tile-entity lookup, so the lookup only runs on loaded
        // positions, and only in the sender's own world.
        if (!world.func_72899_e(x, y, z)) {
            throw new WrongUsageException("Leaderboard must be in a loaded chunk in your dimension");
        }
        TileEntity raw = world.func_147438_o(x, y, z);
        if (!(raw instanceof TileEntityFactionLeaderboard)) {
            throw new WrongUsageException("No faction leaderboard at these coordinates");
        }
        ((TileEntityFactionLeaderboard) raw).configure(metric);
        // The metric's unavailable note is appended after a period only when it is non-empty.
        sender.func_145747_a(new ChatComponentText("Leaderboard metric: " + metric.title
                + (metric.unavailable.isEmpty() ? "" : ". " + metric.unavailable)));
    }
}
