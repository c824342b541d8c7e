/*
 * Builds the player faction command tree under "c", with "clowder" as an alias, and adds admin
 * subcommands under "xc". Most player subcommands go through run. It looks up the server's
 * FactionService and the calling player, calls one service method through an Action lambda, and
 * sends the returned text back through reply. Rule violations arrive as IllegalArgumentException
 * or IllegalStateException. Their message is sent as an error and the command returns 0, while a
 * reply returns 1. Tab completion draws on stored faction names or on the caller's member and
 * applicant lists.
 */
package com.quaveren.command;

import com.quaveren.data.FactionSavedData;
import com.quaveren.server.FactionService;
import com.quaveren.server.PlayerLifecycle;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.command.ISuggestionProvider;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.text.StringTextComponent;

/**
 * Holds only static members, so the private constructor keeps it from being instantiated.
 */
public final class FactionCommands {
	private FactionCommands() {
	}

	public static void register(CommandDispatcher<CommandSource> dispatcher) {
		// A bare "c" and "c info" with no argument both show the caller's membership.
		dispatcher.register(Commands.func_197057_a("c")
			.executes(context -> run(context, FactionService::membership))
			.then(Commands.func_197057_a("help").executes(context -> reply(context, "/c list, info [faction], create <name>, apply <faction>, join <faction>, comrades, leave; officers: applicants, accept/deny/kick/invite/uninvite <player>, rename <name>, motd <text>; leader: promote/demote/owner <player>, disband <faction name>. /c help lists faction gameplay.")))
			.then(Commands.func_197057_a("list").executes(context -> reply(context, String.join(", ", FactionSavedData.get(context.getSource().func_197028_i()).names()))))
			.then(Commands.func_197057_a("info").executes(context -> run(context, (factions, player) -> factions.membership(player))).then(faction().executes(context -> {
				// Reads FactionSavedData directly and never resolves the calling player, so
				// looking up a named faction does not depend on the source being a player.
				try { return reply(context, FactionSavedData.get(context.getSource().func_197028_i()).describe(StringArgumentType.getString(context, "faction"))); }
				catch (IllegalArgumentException | IllegalStateException invalid) { context.getSource().func_197021_a(new StringTextComponent(invalid.getMessage())); return 0; }
			})))
			.then(Commands.func_197057_a("create").then(faction().executes(context -> run(context, (factions, player) -> factions.create(player, StringArgumentType.getString(context, "faction"))))))
			.then(Commands.func_197057_a("apply").then(faction().executes(context -> run(context, (factions, player) -> factions.apply(player, StringArgumentType.getString(context, "faction"))))))
			.then(Commands.func_197057_a("rename").then(faction().executes(context -> run(context, (factions, player) -> factions.rename(player, StringArgumentType.getString(context, "faction"))))))
			.then(Commands.func_197057_a("disband").then(faction().executes(context -> run(context, (factions, player) -> factions.disband(player, StringArgumentType.getString(context, "faction"))))))
			.then(Commands.func_197057_a("comrades").executes(context -> run(context, (factions, player) -> String.join(", ", factions.names(player, false)))))
			.then(Commands.func_197057_a("applicants").executes(context -> run(context, (factions, player) -> String.join(", ", factions.names(player, true)))))
			.then(Commands.func_197057_a("leave").executes(context -> run(context, (factions, player) -> factions.remove(player, "", true))))
			.then(Commands.func_197057_a("accept").then(player(true).executes(context -> run(context, (factions, player) -> factions.application(player, StringArgumentType.getString(context, "player"), true)))))
			.then(Commands.func_197057_a("deny").then(player(true).executes(context -> run(context, (factions, player) -> factions.application(player, StringArgumentType.getString(context, "player"), false)))))
			.then(Commands.func_197057_a("kick").then(player(false).executes(context -> run(context, (factions, player) -> factions.remove(player, StringArgumentType.getString(context, "player"), false)))))
			.then(Commands.func_197057_a("invite").then(Commands.func_197056_a("player", StringArgumentType.word()).executes(context -> run(context, (factions, player) -> factions.invite(player, StringArgumentType.getString(context, "player"))))))
			.then(Commands.func_197057_a("uninvite").then(Commands.func_197056_a("player", StringArgumentType.word()).executes(context -> run(context, (factions, player) -> factions.uninvite(player, StringArgumentType.getString(context, "player"))))))
			.then(Commands.func_197057_a("join").then(faction().executes(context -> run(context, (factions, player) -> factions.join(player, StringArgumentType.getString(context, "faction")))))));
		// Registering "c" again merges these children into the existing node.
		for (String action : new String[] {"promote", "demote", "owner"})
			dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a(action).then(player(false).executes(context -> run(context, (factions, player) -> factions.rank(player, StringArgumentType.getString(context, "player"), action))))));
		// The greedy argument takes the rest of the input, spaces included, as the message of the
		// day, so nothing can follow it.
		dispatcher.register(Commands.func_197057_a("c").then(Commands.func_197057_a("motd").then(Commands.func_197056_a("text", StringArgumentType.greedyString()).executes(context -> run(context, (factions, player) -> factions.motd(player, StringArgumentType.getString(context, "text")))))));
		// getChild("c") finds the node built by the registrations above, so this call must come
		// after them. The redirect forwards "clowder <sub>" to the children of "c", and the
		// executes covers a bare "clowder".
		dispatcher.register(Commands.func_197057_a("clowder").executes(context -> run(context, (factions, player) -> factions.membership(player))).redirect(dispatcher.getRoot().getChild("c")));

		// Every admin subcommand hands admin a keyword, plus a player name only for the cooldown
		// action.
		dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
			.then(Commands.func_197057_a("newplayerprotection").executes(context -> admin(context, "toggle", "")))
			.then(Commands.func_197057_a("resetnewplayerprotection").executes(context -> admin(context, "reset", "")))
			.then(Commands.func_197057_a("endnewplayerprotection").executes(context -> admin(context, "end", "")))
			.then(Commands.func_197057_a("clearcreationcooldown").then(Commands.func_197056_a("player", StringArgumentType.word()).executes(context -> admin(context, "clear", StringArgumentType.getString(context, "player"))))));
		// A second registration merges one more child into "xc". resetcreationcooldown ends in the
		// same "clear" action as clearcreationcooldown.
		dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3)).then(Commands.func_197057_a("resetcreationcooldown").then(Commands.func_197056_a("player", StringArgumentType.word()).executes(context -> admin(context, "clear", StringArgumentType.getString(context, "player"))))));
	}

	/**
	 * Dispatches on the keyword: "toggle" and "clear" reply with text from PlayerLifecycle. Any
	 * other keyword falls through to resetProtection, whose flag is true only for "end". So
	 * "reset" passes false and gets the reset message.
	 */
	private static int admin(CommandContext<CommandSource> context, String action, String target) {
		try {
			if (action.equals("toggle")) return reply(context, PlayerLifecycle.toggle(context.getSource().func_197028_i()));
			if (action.equals("clear")) return reply(context, PlayerLifecycle.timers(context.getSource().func_197028_i()).clearCooldown(context.getSource().func_197028_i(), target));
			PlayerLifecycle.timers(context.getSource().func_197028_i()).resetProtection(action.equals("end"));
			return reply(context, action.equals("end") ? "Existing player protection timers ended." : "Existing player protection timers reset.");
		} catch (IllegalArgumentException | IllegalStateException invalid) { context.getSource().func_197021_a(new StringTextComponent(invalid.getMessage())); return 0; }
	}

	/**
	 * The greedy string lets a faction name with spaces parse as one argument. Suggestions list
	 * every stored faction name, whoever the caller is.
	 */
	private static RequiredArgumentBuilder<CommandSource, String> faction() {
		return Commands.func_197056_a("faction", StringArgumentType.greedyString()).suggests((context, builder) -> ISuggestionProvider.func_197005_b(FactionSavedData.get(context.getSource().func_197028_i()).names(), builder));
	}

	/**
	 * Suggestions come from the same names(player, applicants) call that the comrades and
	 * applicants subcommands print. accept and deny pass true, while kick, promote, demote and
	 * owner pass false. invite and uninvite use a plain word argument with no suggestions.
	 */
	private static RequiredArgumentBuilder<CommandSource, String> player(boolean applicants) {
		return Commands.func_197056_a("player", StringArgumentType.word()).suggests((context, builder) -> {
			// If resolving the caller or the names throws any of the caught exceptions, completion
			// falls back to an empty suggestion list instead of failing.
			try { return ISuggestionProvider.func_197005_b(FactionService.get(context.getSource().func_197028_i()).names(context.getSource().func_197035_h(), applicants), builder); }
			catch (CommandSyntaxException | IllegalArgumentException | IllegalStateException denied) { return builder.buildFuture(); }
		});
	}

	/**
	 * CommandSyntaxException is not caught here, so it propagates to Brigadier, which reports it.
	 * Only the two unchecked types become error messages with result 0.
	 */
	private static int run(CommandContext<CommandSource> context, Action action) throws CommandSyntaxException {
		try { return reply(context, action.run(FactionService.get(context.getSource().func_197028_i()), context.getSource().func_197035_h())); }
		catch (IllegalArgumentException | IllegalStateException invalid) { context.getSource().func_197021_a(new StringTextComponent(invalid.getMessage())); return 0; }
	}

	private static int reply(CommandContext<CommandSource> context, String text) {
		// An empty result is shown as "None.", so for example an empty comrades list still
		// produces a message.
		context.getSource().func_197030_a(new StringTextComponent(text.isEmpty() ? "None." : text), false);
		return 1;
	}

	/**
	 * Lets each subcommand be a single lambda over the service and the calling player that returns
	 * the reply text. The throws clause allows CommandSyntaxException to pass through run.
	 */
	private interface Action {
		String run(FactionService factions, ServerPlayerEntity player) throws CommandSyntaxException;
	}
}
