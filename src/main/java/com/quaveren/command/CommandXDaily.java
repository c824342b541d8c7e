/*
 * Registers xdaily, also reachable as daily, which any sender may run with no arguments; it
 * converts the sender to a player and hands off to DailyRewardService.open.
 */
package com.quaveren.command;

import com.quaveren.daily.DailyRewardService;

import java.util.Collections;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;

public final class CommandXDaily extends CommandBase {
	@Override public String func_71517_b() { return "xdaily"; }
	@Override public List func_71514_a() { return Collections.singletonList("daily"); }
	@Override public int func_82362_a() { return 0; }
	@Override public boolean func_71519_b(ICommandSender sender) { return true; }
	@Override public String func_71518_a(ICommandSender sender) { return "commands.hfr.daily.usage"; }
	@Override
	public void func_71515_b(ICommandSender sender, String[] args) {
		// Any extra argument produces the translated usage key instead of being ignored.
		if (args.length != 0) throw new WrongUsageException(func_71518_a(sender));
		DailyRewardService.open(func_71521_c(sender));
	}
}
