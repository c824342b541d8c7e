/*
 * Handles the daily reward administration command through static methods, with execute and
 * complete as the entry points. execute checks authorization, lets validateSyntax check the action
 * and argument count, and then dispatches. The actions help, status and reload, plus the read-only
 * branches, only report through say. Reset is delegated to DailyRewardService. Editing actions
 * change the Table returned by DailyRewardConfig.definitions() and commit it with
 * DailyRewardConfig.put. Failures are turned into CommandException translation keys, and complete
 * suggests actions, player names, zone ids, reward ids and milestone days.
 */
package com.quaveren.command;

import com.quaveren.daily.DailyRewardConfig;
import com.quaveren.daily.DailyRewardService;
import com.quaveren.util.XFLog;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentTranslation;

public final class DailyRewardCommandHandler {
    private DailyRewardCommandHandler() {
    }

    /**
     * The order here sets the order of the help lines and of first-argument completions, and
     * membership is the whitelist validateSyntax checks.
     */
    private static final String[] ACTIONS = {
        "help", "list", "show", "status", "reload", "reset", "addheld", "setheld", "setweight", "setcount",
        "remove", "milestone", "enable", "disable", "settings", "timezone"
    };

    /**
     * Both execute and complete gate on this check; complete returns null rather than throwing
     * when it fails.
     */
    private static boolean authorized(ICommandSender sender) {
        return sender.func_70003_b(3, "xclowder");
    }

    /**
     * Every key gets the "daily.hfr.admin." prefix, so callers pass only the suffix.
     */
    public static void say(ICommandSender sender, String key, Object... args) {
        sender.func_145747_a(new ChatComponentTranslation("daily.hfr.admin." + key, args));
    }

    /**
     * The last argument is the reward's share of the table weight; for example, weight 25 with
     * totalWeight 200 gives "12.50000000%".
     */
    private static void entry(ICommandSender sender, DailyRewardConfig.Reward reward,
        DailyRewardConfig.Table table) {
        say(sender, "entry", reward.id, reward.template.func_82833_r(),
            Item.field_150901_e.func_148750_c(reward.template.func_77973_b()),
            reward.template.func_77960_j(), reward.count, reward.weight,
            String.format(Locale.ROOT, "%.8f%%", 100d * reward.weight / table.totalWeight));
    }

    /**
     * Milestone has three sub-forms, so it expands into three usage lines where every other action
     * gets one.
     */
    private static void help(ICommandSender sender) {
        say(sender, "help");
        for (String action : ACTIONS) {
            if ("milestone".equals(action)) {
                say(sender, "usage.milestone_list");
                say(sender, "usage.milestone_set");
                say(sender, "usage.milestone_remove");
            } else {
                say(sender, "usage." + action);
            }
        }
        say(sender, "help_ids");
        say(sender, "help_weights");
        say(sender, "help_held");
        say(sender, "help_example");
    }

    /**
     * The stage is sent as a nested translation, and a second line gives the recovery hint chosen
     * by the failure's reason.
     */
    private static void failure(ICommandSender sender, String key, DailyRewardConfig.Failure failure) {
        say(sender, key,
            new ChatComponentTranslation("daily.hfr.admin.stage." + failure.stage),
            failure.path, failure.details());
        say(sender, "recovery." + failure.reason);
    }

    /**
     * Settings are skipped while the status is "unavailable". The first failure is shown
     * separately only when it is a different object from the latest one.
     */
    private static void status(ICommandSender sender) {
        say(sender, "status",
            new ChatComponentTranslation("daily.hfr.admin.state." + DailyRewardConfig.status()),
            DailyRewardConfig.dataPath());
        say(sender, "import_path", DailyRewardConfig.importPath());
        if (!"unavailable".equals(DailyRewardConfig.status()))
            settings(sender, DailyRewardConfig.definitions());
        DailyRewardConfig.Failure latest = DailyRewardConfig.lastFailure();
        DailyRewardConfig.Failure first = DailyRewardConfig.firstFailure();
        if (latest != null) failure(sender, "load_failure", latest); else say(sender, "no_failure");
        if (first != null && first != latest) failure(sender, "original_failure", first);
    }

    /**
     * The first flag is the table's own enabled field and the second is DailyRewardConfig.ready();
     * both use the same enabled/disabled keys.
     */
    private static void settings(ICommandSender sender, DailyRewardConfig.Table table) {
        say(sender, "settings",
            new ChatComponentTranslation(table.enabled ? "daily.hfr.admin.enabled" : "daily.hfr.admin.disabled"),
            new ChatComponentTranslation(DailyRewardConfig.ready() ? "daily.hfr.admin.enabled"
                : "daily.hfr.admin.disabled"),
            table.zone.getId(), table.rewards.size(), table.totalWeight, table.milestones.size());
    }

    /**
     * Counts include the action word itself. For example, "addheld gem 10" has 3 arguments and
     * passes the 3..4 range, while "addheld gem" fails with usage.addheld. An unknown action is
     * reported with args[0] exactly as typed.
     */
    private static String validateSyntax(String[] args) {
        String action = args.length == 0 ? "help" : args[0].toLowerCase(Locale.ROOT);
        if (!Arrays.asList(ACTIONS).contains(action))
            throw new CommandException("daily.hfr.admin.unknown_action", args[0]);
        int min = 1;
        int max = 1;
        if (Arrays.asList("show", "remove", "timezone", "reset").contains(action)) { min = 2; max = 2; }
        else if ("addheld".equals(action)) { min = 3; max = 4; }
        else if ("setheld".equals(action)) { min = 2; max = 3; }
        else if ("setweight".equals(action) || "setcount".equals(action)) { min = 3; max = 3; }
        else if ("milestone".equals(action)) {
            // Milestone is checked by sub-command and needs an exact count, so "milestone set 7"
            // fails with usage.milestone_set.
            if (args.length < 2) throw usage("milestone");
            String sub = args[1].toLowerCase(Locale.ROOT);
            if ("list".equals(sub)) { min = 2; max = 2; }
            else if ("set".equals(sub)) { min = 4; max = 4; }
            else if ("remove".equals(sub)) { min = 3; max = 3; }
            else throw usage("milestone");
            if (args.length != min) throw usage("milestone_" + sub);
        }
        // An empty argument list defaults to help with a minimum of 1, so without this early
        // return it would fail the range check below.
        if (args.length == 0) return action;
        if (args.length < min || args.length > max) throw usage(action);
        return action;
    }

    public static void execute(ICommandSender sender, String[] args) {
        // Authorization comes before parsing, so an unauthorized sender gets the permission error
        // even for malformed input. help, status and reload run outside the try, so their failures
        // are not translated by the handlers below.
        if (!authorized(sender)) throw new CommandException("commands.generic.permission");
        String action = validateSyntax(args);
        if ("help".equals(action)) { help(sender); return; }
        if ("status".equals(action)) { status(sender); return; }
        // A status report follows whether reload succeeded or not.
        if ("reload".equals(action)) { say(sender, DailyRewardConfig.reload() ? "reloaded" : "reload_failed"); status(sender); return; }
        try {
            if ("reset".equals(action)) {
                EntityPlayerMP target = MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[1]);
                // A null from the name lookup becomes unknown_player. That CommandException passes
                // straight through the first catch.
                if (target == null) throw new CommandException("daily.hfr.admin.unknown_player", args[1]);
                int pending = DailyRewardService.reset(sender.func_70005_c_(), target);
                say(sender, "reset", target.func_70005_c_(), target.func_110124_au(), pending);
                // A positive count returned by reset adds an extra reset_pending line.
                if (pending > 0) say(sender, "reset_pending");
                return;
            }
            // All remaining actions read or edit next. Read-only branches return before
            // DailyRewardConfig.put below, so only editing actions reach the commit.
            DailyRewardConfig.Table next = DailyRewardConfig.definitions();
            if ("list".equals(action)) {
                say(sender, "list", next.rewards.size(), next.totalWeight);
                for (DailyRewardConfig.Reward reward : next.rewards) entry(sender, reward, next);
                if (next.rewards.isEmpty()) say(sender, "empty");
                return;
            }
            if ("settings".equals(action)) { settings(sender, next); return; }
            String changedId = null;
            if ("enable".equals(action) || "disable".equals(action)) {
                next.enabled = "enable".equals(action);
            } else if ("timezone".equals(action)) {
                // An unknown zone id becomes the "timezone" reason key, which the RuntimeException
                // handler turns into a translated error.
                try { next.zone = ZoneId.of(args[1]); }
                catch (DateTimeException e) { throw new IllegalArgumentException("timezone"); }
            } else if ("milestone".equals(action)) {
                if ("list".equalsIgnoreCase(args[1])) {
                    say(sender, "milestones", next.milestones.size());
                    for (Map.Entry<Integer, String> milestone : next.milestones.entrySet())
                        say(sender, "milestone", milestone.getKey(), milestone.getValue());
                    return;
                }
                // Days are parsed before set and remove are told apart. Non-numeric text fails as
                // "number", and 0 or a negative value fails as "days".
                int days = positiveDays(args[2]);
                if ("set".equalsIgnoreCase(args[1])) {
                    // The result is unused. The lookup runs so that any exception from an unusable
                    // id stops the command before the milestone is stored.
                    next.reward(args[3]);
                    next.milestones.put(days, args[3]);
                } else if (next.milestones.remove(days) == null) throw new IllegalArgumentException("unknown_milestone");
            } else {
                String id = args[1];
                // An id must be 1 to 32 letters, digits, underscores or hyphens; "gold-coin_2"
                // passes, while "gold coin" fails with "id".
                if (!id.matches("[a-zA-Z0-9_-]{1,32}")) throw new IllegalArgumentException("id");
                if ("addheld".equals(action)) {
                    // The duplicate test uses equals, so it is case-sensitive.
                    for (DailyRewardConfig.Reward reward : next.rewards) if (reward.id.equals(id))
                        throw new IllegalArgumentException("duplicate_id");
                    ItemStack held = held(sender);
                    // The weight comes from args[2], and the count from args[3] or else the held
                    // stack size; "addheld gem 5" while holding 16 items gives weight 5 and count
                    // 16.
                    next.rewards.add(DailyRewardConfig.capture(id, Integer.parseInt(args[2]),
                        args.length == 4 ? Integer.parseInt(args[3]) : held.field_77994_a, held));
                    changedId = id;
                } else {
                // show, remove, setheld, setweight and setcount all go through this lookup first.
                DailyRewardConfig.Reward reward = next.reward(id);
                if ("show".equals(action)) {
                    entry(sender, reward, next);
                    for (Map.Entry<Integer, String> milestone : next.milestones.entrySet()) if (milestone.getValue().equals(id))
                        say(sender, "milestone", milestone.getKey(), id);
                    return;
                }
                if ("remove".equals(action)) {
                    boolean referenced = false;
                    // Every milestone that points at the id is listed before the removal is
                    // refused, so the admin sees what to remove first.
                    for (Map.Entry<Integer, String> milestone : next.milestones.entrySet()) if (milestone.getValue().equals(id)) {
                        say(sender, "milestone", milestone.getKey(), id); referenced = true;
                    }
                    if (referenced) throw new IllegalArgumentException("referenced");
                    next.rewards.remove(reward);
                } else if ("setheld".equals(action)) {
                    ItemStack held = held(sender);
                    // setheld keeps the old weight, takes the item from the hand, and takes the
                    // count from args[2] or else the held stack size. indexOf keeps the reward at
                    // the same list position.
                    next.rewards.set(next.rewards.indexOf(reward), DailyRewardConfig.capture(id, reward.weight,
                        args.length == 3 ? Integer.parseInt(args[2]) : held.field_77994_a, held)); changedId = id;
                }
                else if ("setweight".equals(action)) {
                    // The Reward is rebuilt with only the weight changed, at the same position.
                    // The final else can only be setcount, since validateSyntax admits no other
                    // action here.
                    next.rewards.set(next.rewards.indexOf(reward), new DailyRewardConfig.Reward(id, Integer.parseInt(args[2]), reward.count, reward.template));
                }
                else next.rewards.set(next.rewards.indexOf(reward), new DailyRewardConfig.Reward(id, reward.weight, Integer.parseInt(args[2]), reward.template));
                }
            }
            // An IOException from this call or from reset lands in the IOException handler, which
            // picks reset_save_failed only for reset.
            DailyRewardConfig.put(next);
            say(sender, "saved");
            // Definitions are read again after the commit so the confirmation shows the entry as
            // stored for an added or replaced reward.
            if (changedId != null) { DailyRewardConfig.Table committed = DailyRewardConfig.definitions(); entry(sender, committed.reward(changedId), committed); }
            if (next.rewards.isEmpty()) say(sender, "empty");
        } catch (CommandException e) {
            throw e;
        } catch (IOException e) {
            XFLog.error("Daily administration save failed; previous committed state retained", e);
            throw new CommandException("daily.hfr.admin." + ("reset".equals(action) ? "reset_save_failed" : "save_failed"));
        } catch (IllegalStateException e) {
            // Only the message "configuration" means the configuration is unavailable; any other
            // IllegalStateException is reported as a reset failure.
            if ("configuration".equals(e.getMessage())) throw new CommandException("daily.hfr.admin.unavailable");
            XFLog.error("Daily player reset failed; previous state retained", e);
            throw new CommandException("daily.hfr.admin.reset_unavailable");
        } catch (RuntimeException e) {
            // NumberFormatException from any Integer.parseInt maps to "number"; other exceptions
            // use their message, so "weight:-3" becomes "weight".
            String reason = e instanceof NumberFormatException ? "number" : e.getMessage();
            // Keep only the reason key before any ':' detail
            if (reason != null && reason.contains(":")) reason = reason.substring(0, reason.indexOf(':'));
            // A null or unlisted reason is logged as unexpected and replaced by "input", so only
            // known keys reach daily.hfr.error.
            if (!Arrays.asList("unknown_id", "duplicate_id", "id", "weight", "count", "item",
                "nbt", "held", "player", "rewards", "milestones", "days",
                "unknown_milestone", "referenced", "packet", "timezone", "number").contains(reason)) {
                XFLog.error("Unexpected daily administration failure during " + action, e); reason = "input";
            }
            throw new CommandException("daily.hfr.admin.invalid",
                new ChatComponentTranslation("daily.hfr.error." + reason));
        }
    }

    private static ItemStack held(ICommandSender sender) {
        // A sender that is not an EntityPlayerMP fails as "player", and an empty hand or a stack
        // size below 1 fails as "held".
        if (!(sender instanceof EntityPlayerMP)) throw new IllegalArgumentException("player");
        ItemStack stack = ((EntityPlayerMP) sender).func_70694_bm();
        if (stack == null || stack.field_77994_a < 1) throw new IllegalArgumentException("held");
        return stack.func_77946_l();
    }

    private static int positiveDays(String value) {
        int days = Integer.parseInt(value);
        // Zero and negative days fail as "days" through the same translated-error path as other
        // input errors.
        if (days < 1) throw new IllegalArgumentException("days");
        return days;
    }

    private static WrongUsageException usage(String action) {
        return new WrongUsageException("daily.hfr.admin.usage." + action);
    }

    /**
     * Completion depends on the position and earlier words. Reset offers the names from
     * func_71213_z, and timezone offers every available zone id. Reward ids are offered for the
     * single-id actions and for the fourth argument of "milestone set", and existing days for
     * "milestone remove".
     */
    public static List complete(ICommandSender sender, String[] args) {
        if (!authorized(sender)) return null;
        if (args.length == 1) return CommandBase.func_71530_a(args, ACTIONS);
        if (args.length == 2 && "reset".equalsIgnoreCase(args[0])) return CommandBase.func_71530_a(args, MinecraftServer.func_71276_C().func_71213_z());
        if (args.length == 2 && "milestone".equalsIgnoreCase(args[0])) return CommandBase.func_71530_a(args, new String[] { "list", "set", "remove" });
        if (args.length == 2 && "timezone".equalsIgnoreCase(args[0])) return CommandBase.func_71531_a(args, ZoneId.getAvailableZoneIds());
        try {
            DailyRewardConfig.Table table = DailyRewardConfig.definitions();
            if (args.length == 2 && Arrays.asList("show", "setheld", "setweight", "setcount", "remove")
                .contains(args[0].toLowerCase(Locale.ROOT))
                || args.length == 4 && "milestone".equalsIgnoreCase(args[0]) && "set".equalsIgnoreCase(args[1])) {
                String[] ids = new String[table.rewards.size()];
                for (int i = 0; i < ids.length; i++) ids[i] = table.rewards.get(i).id;
                return CommandBase.func_71530_a(args, ids);
            }
            if (args.length == 3 && "milestone".equalsIgnoreCase(args[0]) && "remove".equalsIgnoreCase(args[1])) {
                String[] days = new String[table.milestones.size()];
                int i = 0;
                for (Integer day : table.milestones.keySet()) days[i++] = day.toString();
                return CommandBase.func_71530_a(args, days);
            }
        } catch (IllegalStateException ignored) {
        }
        return null;
    }
}
