/*
 * Lets level-3 senders view and change the ender chest restriction settings at runtime through
 * EnderChestRestrictions. The show form prints one setting or all of them. The set form passes the
 * remaining arguments as the new value to update, then closes open containers through
 * EnderChestInteraction if that update switched restrictions on. complete gives tab suggestions
 * behind the same permission gate. IllegalArgumentException from the settings layer becomes a
 * usage error, and IllegalStateException becomes a plain command error.
 */
package com.quaveren.command;

import com.quaveren.ender.EnderChestInteraction;
import com.quaveren.ender.EnderChestRestrictions;

import java.util.Arrays;
import java.util.List;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.util.ChatComponentText;

/**
 * Live administration of the global administrator-configured ender chest policy.
 */
public final class EnderChestCommandHandler {

    public static final String USAGE = "/xc enderchest [show [setting] | set <setting> <value...|clear>]";

    private EnderChestCommandHandler() {}

    public static void execute(ICommandSender sender, String[] args) {
        if (!sender.func_70003_b(3, "xclowder"))
            throw new CommandException("commands.generic.permission");
        try {
            // && binds tighter than ||, so this reads as no arguments OR (show with at most one
            // setting). "show a b" has three arguments, so it skips this branch and fails the set
            // test below with a usage error.
            if (args.length == 0 || "show".equalsIgnoreCase(args[0]) && args.length <= 2) {
                if (args.length == 2) {
                    show(sender, EnderChestRestrictions.settingName(args[1]));
                } else {
                    for (String name : EnderChestRestrictions.settingNames()) show(sender, name);
                }
                send(sender, "/xc enderchest [show [setting] | set <setting> <value...|clear>]. Changes apply immediately; lists are replaced, clear empties a list.");
                return;
            }
            if (args.length < 3 || !"set".equalsIgnoreCase(args[0]))
                throw new WrongUsageException(USAGE);
            String name = EnderChestRestrictions.settingName(args[1]);
            // The enabled state is recorded before the update so that only a false-to-true change
            // closes containers; a set that keeps the policy enabled, or disables it, closes
            // nothing.
            boolean wasEnabled = EnderChestRestrictions.isEnabled();
            // Every argument after the setting name becomes the new value, so "set itemRules a b"
            // passes ["a", "b"]; the closing text says lists are replaced, and "clear" empties
            // them.
            EnderChestRestrictions.update(name, Arrays.copyOfRange(args, 2, args.length));
            int closed = !wasEnabled && EnderChestRestrictions.isEnabled()
                ? EnderChestInteraction.closeUnrestrictedContainers() : 0;
            show(sender, name);
            send(sender, "Applied immediately; persistence: hfr.cfg / XENOFACTIONS_21_ENDER_CHEST. No restart required."
                + (closed > 0
                ? " Closed " + closed + " previously unrestricted ender chest(s); affected players must reopen them."
                : " No containers require reopening."));
        } catch (IllegalArgumentException e) {
            throw new WrongUsageException(e.getMessage() + " Usage: " + USAGE);
        } catch (IllegalStateException e) {
            throw new CommandException(e.getMessage());
        }
    }

    /**
     * The configured value is added only when it differs from the effective value, so a matching
     * setting prints a single value.
     */
    private static void show(ICommandSender sender, String name) {
        String effective = EnderChestRestrictions.effectiveValue(name);
        String configured = EnderChestRestrictions.configuredValue(name);
        send(sender, "Ender chest " + name + " = " + effective
            + " (effective; global: all dimensions, factions and players; enabled="
            + EnderChestRestrictions.isEnabled() + ")"
            + (effective.equals(configured) ? "" : "; configured=" + configured));
    }

    private static void send(ICommandSender sender, String message) {
        sender.func_145747_a(new ChatComponentText(message));
    }

    public static List complete(ICommandSender sender, String[] args) {
        // Unauthorized senders get null, the same result as when there are no suggestions, so the
        // settings are not revealed through completion.
        if (!sender.func_70003_b(3, "xclowder")) return null;
        if (args.length == 1) return CommandBase.func_71530_a(args, new String[]{"show", "set"});
        if (args.length == 2 && ("show".equalsIgnoreCase(args[0]) || "set".equalsIgnoreCase(args[0])))
            return CommandBase.func_71530_a(args, EnderChestRestrictions.settingNames());
        if (args.length == 3 && "set".equalsIgnoreCase(args[0])) {
            if ("enabled".equalsIgnoreCase(args[1]))
                return CommandBase.func_71530_a(args, new String[]{"true", "false"});
            if ("mode".equalsIgnoreCase(args[1]))
                return CommandBase.func_71530_a(args, new String[]{"blacklist", "whitelist"});
            // "-1" and "0" are offered only as suggestions; set accepts any value that
            // EnderChestRestrictions.update accepts.
            if ("maxTotalItems".equalsIgnoreCase(args[1]))
                return CommandBase.func_71530_a(args, new String[]{"-1", "0"});
            if ("itemRules".equalsIgnoreCase(args[1]) || "storageDenyList".equalsIgnoreCase(args[1])
                || "itemQuantityLimits".equalsIgnoreCase(args[1]))
                return CommandBase.func_71530_a(args, new String[]{"clear"});
        }
        return null;
    }
}
