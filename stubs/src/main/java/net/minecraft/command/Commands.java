// Stand-in for Minecraft 1.16's Commands: the server's dispatcher with the vanilla chat commands (msg, tell, w, say, me).
package net.minecraft.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

import host.Console;
import net.minecraft.command.arguments.EntityArgument;
import net.minecraft.entity.player.ServerPlayerEntity;
import net.minecraft.util.Util;
import net.minecraft.util.text.ChatType;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.CommandEvent;

public class Commands {
    private final CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();

    public Commands() {
        LiteralCommandNode<CommandSource> msg = dispatcher.register(func_197057_a("msg").then(func_197056_a("targets", EntityArgument.func_197094_d()).then(func_197056_a("message", StringArgumentType.greedyString()).executes(c -> {
            String text = StringArgumentType.getString(c, "message");
            String sender = c.getSource().func_197037_c();
            int sent = 0;
            for (ServerPlayerEntity target : EntityArgument.func_197090_e(c, "targets")) {
                // Vanilla sends the translated, gray italic commands.message.display.incoming and
                // outgoing lines; this stub sends plain English text.
                target.func_145747_a(new StringTextComponent(sender + " whispers to you: " + text), Util.field_240973_b_);
                c.getSource().func_197030_a(new StringTextComponent("You whisper to " + target.func_146103_bH().getName() + ": " + text), false);
                sent++;
            }
            return sent;
        }))));
        dispatcher.register(func_197057_a("tell").redirect(msg));
        dispatcher.register(func_197057_a("w").redirect(msg));
        dispatcher.register(func_197057_a("say").requires(s -> s.func_197034_c(2)).then(func_197056_a("message", StringArgumentType.greedyString()).executes(c -> {
            // Vanilla broadcasts a chat.type.announcement translation with the source entity's
            // UUID and resolves selectors in the message; this stub sends plain text with the
            // dummy UUID and a literal string.
            c.getSource().func_197028_i().func_184103_al().func_232641_a_(new StringTextComponent("[" + c.getSource().func_197037_c() + "] " + StringArgumentType.getString(c, "message")), ChatType.CHAT, Util.field_240973_b_);
            return 1;
        })));
        dispatcher.register(func_197057_a("me").then(func_197056_a("action", StringArgumentType.greedyString()).executes(c -> {
            // Vanilla sends a chat.type.emote translation with the source entity's UUID; here it
            // is plain text with the dummy UUID.
            c.getSource().func_197028_i().func_184103_al().func_232641_a_(new StringTextComponent("* " + c.getSource().func_197037_c() + " " + StringArgumentType.getString(c, "action")), ChatType.CHAT, Util.field_240973_b_);
            return 1;
        })));
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSource> func_197057_a(String name) { return LiteralArgumentBuilder.literal(name); }
    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSource, T> func_197056_a(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    public CommandDispatcher<CommandSource> func_197054_a() { return dispatcher; }

    /** handleCommand: parses, posts Forge's CommandEvent, then runs; errors go back to the source. */
    public int func_197059_a(CommandSource source, String command) {
        if (command.startsWith("/")) command = command.substring(1);
        ParseResults<CommandSource> parse = dispatcher.parse(command, source);
        CommandEvent event = new CommandEvent(parse);
        if (MinecraftForge.EVENT_BUS.post(event)) return 0;
        try {
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.func_197021_a(new StringTextComponent(e.getMessage()));
            return 0;
        } catch (RuntimeException e) {
            source.func_197021_a(new StringTextComponent("An unexpected error occurred trying to execute that command"));
            Console.info("Command exception: /" + command + ": " + e);
            e.printStackTrace(Console.out);
            return 0;
        }
    }
}
