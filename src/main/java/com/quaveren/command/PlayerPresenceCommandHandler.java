/*
 * Lets operators list every presence setting with its current value, change one setting, and
 * tab-complete both forms. A set call goes through PlayerPresenceConfig.update, which both
 * validates and saves. The reply then reads the value back from the config, so the sender sees
 * what was stored rather than the raw argument.
 */
package com.quaveren.command;

import com.quaveren.config.PlayerPresenceConfig;
import com.quaveren.main.MainRegistry;

import java.io.IOException;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.util.ChatComponentTranslation;

/** Operator-only inspection/control of the player presence settings. */
public final class PlayerPresenceCommandHandler {

    public static final String USAGE = "commands.hfr.presence.usage";

    private PlayerPresenceCommandHandler() { }

    public static void execute(ICommandSender sender, String[] args) {
        // A failed level-3 check raises a permission error here, while tab completion returns null
        // instead.
        if (!sender.func_70003_b(3, "xclowder"))
            throw new CommandException("commands.generic.permission");
        // Both a bare call and show list the settings; because && binds tighter than ||, show is
        // only honoured as the sole argument.
        if (args.length == 0 || args.length == 1 && "show".equalsIgnoreCase(args[0])) {
            for (String name : PlayerPresenceConfig.SETTINGS)
                sender.func_145747_a(new ChatComponentTranslation(
                        "commands.hfr.presence.value", name, PlayerPresenceConfig.value(name)));
            return;
        }
        if (args.length == 3 && "set".equalsIgnoreCase(args[0])) {
            try {
                PlayerPresenceConfig.update(args[1], args[2]);
            } catch (IllegalArgumentException ex) {
                throw new WrongUsageException(USAGE);
            } catch (IOException | RuntimeException ex) {
                MainRegistry.logger.error("Could not save player presence settings", ex);
                throw new CommandException("commands.hfr.presence.save_failed");
            }
            sender.func_145747_a(new ChatComponentTranslation("commands.hfr.presence.saved",
                    args[1], PlayerPresenceConfig.value(args[1])));
            return;
        }
        throw new WrongUsageException(USAGE);
    }

    public static List complete(ICommandSender sender, String[] args) {
        if (!sender.func_70003_b(3, "xclowder")) return null;
        if (args.length == 1)
            return CommandBase.func_71530_a(args, new String[] { "show", "set" });
        if (args.length == 2 && "set".equalsIgnoreCase(args[0]))
            return CommandBase.func_71530_a(args, PlayerPresenceConfig.SETTINGS);
        // The value suggestion is 300 for afkTimeoutSeconds and true or false for every other
        // setting name.
        if (args.length == 3 && "set".equalsIgnoreCase(args[0]))
            return CommandBase.func_71530_a(args, "afkTimeoutSeconds".equals(args[1])
                    ? new String[] { "300" } : new String[] { "true", "false" });
        return null;
    }
}
