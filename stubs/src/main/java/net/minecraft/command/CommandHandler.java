// Stand-in for Minecraft 1.7.10's CommandHandler: the server's 1.7.10 commands by name and alias; runs a line and reports its failures.
package net.minecraft.command;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Console;
import net.minecraft.util.ChatComponentTranslation;

public class CommandHandler {
    private final Map<String, ICommand> commands = new LinkedHashMap<>();

    /** registerCommand: under its name and each alias not taken yet. */
    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        if (command.func_71514_a() != null) for (String alias : command.func_71514_a()) commands.putIfAbsent(alias, command);
        return command;
    }

    /** getCommands */
    public Map<String, ICommand> func_71555_a() { return commands; }

    /** executeCommand: 1 when the command ran, else 0. */
    public int func_71556_a(ICommandSender sender, String line) {
        // Unlike the real handler, @-selectors are not expanded into one run per player and no
        // Forge CommandEvent is posted, so a run returns at most 1.
        if (line.startsWith("/")) line = line.substring(1);
        String[] words = line.trim().split(" +");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        ICommand command = commands.get(words[0]);
        if (command == null) { fail(sender, "commands.generic.notFound"); return 0; }
        if (!command.func_71519_b(sender)) { fail(sender, "commands.generic.permission"); return 0; }
        try {
            command.func_71515_b(sender, args);
            return 1;
        } catch (WrongUsageException e) {
            fail(sender, "commands.generic.usage", new ChatComponentTranslation(e.getMessage(), e.func_74844_a()));
        } catch (CommandException e) {
            fail(sender, e.getMessage(), e.func_74844_a());
        } catch (RuntimeException e) {
            fail(sender, "commands.generic.exception");
            Console.info("Command exception: /" + line + ": " + e);
            e.printStackTrace(Console.out);
        }
        return 0;
    }

    private static void fail(ICommandSender sender, String key, Object... args) {
        sender.func_145747_a(new ChatComponentTranslation(key, args));
    }
}
