// Stand-in for Minecraft 1.7.10's CommandBase: a command with a permission level and the usual helpers.
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;

public abstract class CommandBase implements ICommand {
    /** getRequiredPermissionLevel */
    public int func_82362_a() { return 4; }
    @Override public List<String> func_71514_a() { return null; }
    @Override public boolean func_71519_b(ICommandSender sender) { return sender.func_70003_b(func_82362_a(), func_71517_b()); }
    @Override public List<String> func_71516_a(ICommandSender sender, String[] args) { return null; }
    @Override public int compareTo(ICommand other) { return func_71517_b().compareTo(other.func_71517_b()); }

    /** getCommandSenderAsPlayer */
    public static EntityPlayerMP func_71521_c(ICommandSender sender) {
        if (sender instanceof EntityPlayerMP) return (EntityPlayerMP) sender;
        throw new PlayerNotFoundException("You must specify which player you wish to perform this action on.");
    }

    /** parseInt */
    public static int func_71526_a(ICommandSender sender, String text) {
        try { return Integer.parseInt(text); } catch (NumberFormatException e) { throw new NumberInvalidException("commands.generic.num.invalid", text); }
    }
    /** parseIntBounded */
    public static int func_71532_a(ICommandSender sender, String text, int min, int max) {
        int value = func_71526_a(sender, text);
        if (value < min) throw new NumberInvalidException("commands.generic.num.tooSmall", value, min);
        if (value > max) throw new NumberInvalidException("commands.generic.num.tooBig", value, max);
        return value;
    }

    /** getListOfStringsFromIterableMatchingLastWord */
    public static List<String> func_71531_a(String[] args, Iterable<?> options) {
        List<String> matching = new ArrayList<>();
        String last = args[args.length - 1];
        for (Object option : options) if (String.valueOf(option).regionMatches(true, 0, last, 0, last.length())) matching.add(String.valueOf(option));
        return matching;
    }

    /** getListOfStringsMatchingLastWord */
    public static List<String> func_71530_a(String[] args, String... options) {
        List<String> matching = new ArrayList<>();
        String last = args[args.length - 1];
        for (String option : options) if (option.regionMatches(true, 0, last, 0, last.length())) matching.add(option);
        return matching;
    }
}
