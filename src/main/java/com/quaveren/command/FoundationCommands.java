/*
 * Registers the remaining server commands. It first delegates to FactionCommands and
 * GameplayCommands, then adds info subcommands to the admin "xc" tree, an "xclowder" alias and a
 * "tdm" tree for map editing. Map creation and editor opening call MapSavedData or EditorSessions.
 * IllegalArgumentException and IllegalStateException messages from those calls are sent as errors
 * with result 0.
 */
package com.quaveren.command;

import com.quaveren.BuildVersion;
import com.quaveren.data.FactionSavedData;
import com.quaveren.data.MapSavedData;
import com.quaveren.server.EditorSessions;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.util.text.StringTextComponent;

public final class FoundationCommands {
	public static void register(CommandDispatcher<CommandSource> dispatcher) {
		// FactionCommands runs first so that it creates the "xc" node, which the registration
		// below merges into and the xclowder redirect looks up.
		FactionCommands.register(dispatcher);
		GameplayCommands.register(dispatcher);
		dispatcher.register(Commands.func_197057_a("xc").requires(source -> source.func_197034_c(3))
			.then(Commands.func_197057_a("foundation").executes(context -> reply(context, "Xenofactions " + BuildVersion.VERSION + ": native factions, cities, capitals, homes, territory protection, diplomacy/war, prestige and chat; map-bounds editing. Matches, kits, shops and map integrations are pending.")))
			.then(Commands.func_197057_a("cities").executes(context -> {
				// Sends one message per city. An empty list sends nothing, yet the command still
				// returns 1.
				for (String city : FactionSavedData.get(context.getSource().func_197028_i()).cities()) reply(context, city);
				return 1;
			})));
		// The alias carries its own requires check, matching the one on "xc", before it redirects
		// there.
		dispatcher.register(Commands.func_197057_a("xclowder").requires(source -> source.func_197034_c(3)).redirect(dispatcher.getRoot().getChild("xc")));
		// Guarded by a requires predicate with argument 4, where "xc" passes 3.
		dispatcher.register(Commands.func_197057_a("tdm").requires(source -> source.func_197034_c(4))
			.then(Commands.func_197057_a("editor")
				.then(Commands.func_197057_a("gui").executes(context -> open(context, ""))
					.then(Commands.func_197056_a("map", StringArgumentType.word()).executes(context -> open(context, StringArgumentType.getString(context, "map"))))))
			.then(Commands.func_197057_a("map")
				.then(Commands.func_197057_a("list").executes(context -> reply(context, String.join(", ", MapSavedData.get(context.getSource().func_197028_i()).names()))))
				.then(Commands.func_197057_a("create").then(Commands.func_197056_a("map", StringArgumentType.word()).executes(context -> {
					// On success the reply text is fixed and does not depend on the map name.
					try { MapSavedData.get(context.getSource().func_197028_i()).create(StringArgumentType.getString(context, "map")); return reply(context, "Map created with voting disabled. Match gameplay is not ported."); }
					catch (IllegalArgumentException | IllegalStateException invalid) { context.getSource().func_197021_a(new StringTextComponent(invalid.getMessage())); return 0; }
				})))));
	}

	private static int open(CommandContext<CommandSource> context, String map) throws CommandSyntaxException {
		// Resolving the player may throw CommandSyntaxException, which propagates to Brigadier.
		// Success returns 1 without sending any feedback.
		try { EditorSessions.open(context.getSource().func_197035_h(), map); return 1; }
		catch (IllegalArgumentException | IllegalStateException invalid) { context.getSource().func_197021_a(new StringTextComponent(invalid.getMessage())); return 0; }
	}

	private static int reply(CommandContext<CommandSource> context, String text) {
		// Works like the reply in FactionCommands, but an empty text is shown as "No entries.".
		context.getSource().func_197030_a(new StringTextComponent(text.isEmpty() ? "No entries." : text), false);
		return 1;
	}

	private FoundationCommands() {}
}
