/*
 * Accepts only the single argument "collect", matched in any case, and passes the result of
 * func_71521_c(sender) to ChatRewardService.collect. Any other argument list throws
 * WrongUsageException carrying the key from func_71518_a. Completion offers "collect" only while
 * the first argument is being typed.
 */
package com.quaveren.command;

import com.quaveren.rewards.ChatRewardService;

import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;

public final class CommandXRewards extends CommandBase {
    @Override public String func_71517_b() { return "xrewards"; }
    @Override public int func_82362_a() { return 0; }
    @Override public boolean func_71519_b(ICommandSender sender) { return true; }
    @Override public String func_71518_a(ICommandSender sender) { return "chatreward.hfr.collect_usage"; }

    @Override
    public void func_71515_b(ICommandSender sender, String[] args) {
        if (args.length == 1 && "collect".equalsIgnoreCase(args[0])) {
            ChatRewardService.collect(func_71521_c(sender));
            return;
        }
        throw new WrongUsageException(func_71518_a(sender));
    }

    @Override
    public List func_71516_a(ICommandSender sender, String[] args) {
        return args.length == 1 ? func_71530_a(args, new String[] { "collect" }) : null;
    }
}
