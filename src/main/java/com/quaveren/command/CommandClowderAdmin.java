package com.quaveren.command;

import java.util.Arrays;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;

/**
 * The 1.7.10 /xc (xclowder) administration command. Each sub-command word goes to its handler, which
 * takes the arguments after that word (the leaderboard handler takes the word too).
 */
public class CommandClowderAdmin extends CommandBase {

	/** The war switch as the 1.7.10 code reads it; /xc warenable and wardisable (FactionRuntime.admin) set it. */
	public static boolean WARENABLED = false;

	private static final String[] SUBCOMMANDS = {"chatreward", "daily", "earth", "enderchest", "leaderboard", "presence"};

	@Override
	public String func_71517_b() {
		return "xclowder";
	}

	@Override
	public List<String> func_71514_a() {
		return Arrays.asList("xc");
	}

	@Override
	public String func_71518_a(ICommandSender sender) {
		return "/xc <" + String.join("|", SUBCOMMANDS) + "> ...";
	}

	@Override
	public int func_82362_a() {
		return 3;
	}

	@Override
	public void func_71515_b(ICommandSender sender, String[] args) {
		if (args.length == 0) throw new WrongUsageException(func_71518_a(sender));
		String[] rest = Arrays.copyOfRange(args, 1, args.length);
		switch (args[0].toLowerCase()) {
		case "chatreward":
			ChatRewardCommandHandler.execute(sender, rest);
			return;
		case "daily":
			DailyRewardCommandHandler.execute(sender, rest);
			return;
		case "earth":
			EarthCommandHandler.execute(sender, rest);
			return;
		case "enderchest":
			EnderChestCommandHandler.execute(sender, rest);
			return;
		case "leaderboard":
			// This handler reads the sub-command word itself.
			LeaderboardCommandHandler.execute(sender, args);
			return;
		case "presence":
			PlayerPresenceCommandHandler.execute(sender, rest);
			return;
		default:
			throw new WrongUsageException(func_71518_a(sender));
		}
	}

	@Override
	public List<String> func_71516_a(ICommandSender sender, String[] args) {
		if (args.length == 1) return func_71530_a(args, SUBCOMMANDS);
		String[] rest = Arrays.copyOfRange(args, 1, args.length);
		switch (args[0].toLowerCase()) {
		case "chatreward":
			return ChatRewardCommandHandler.complete(sender, rest);
		case "daily":
			return DailyRewardCommandHandler.complete(sender, rest);
		case "enderchest":
			return EnderChestCommandHandler.complete(sender, rest);
		case "presence":
			return PlayerPresenceCommandHandler.complete(sender, rest);
		default:
			return null;
		}
	}
}
