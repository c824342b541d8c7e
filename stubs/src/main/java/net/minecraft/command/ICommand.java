// Stand-in for Minecraft 1.7.10's ICommand: a slash command.
package net.minecraft.command;

import java.util.List;

public interface ICommand extends Comparable<ICommand> {
    /** getCommandName */
    String func_71517_b();
    /** getCommandUsage */
    String func_71518_a(ICommandSender sender);
    /** getCommandAliases */
    List<String> func_71514_a();
    /** processCommand */
    void func_71515_b(ICommandSender sender, String[] args);
    /** canCommandSenderUseCommand */
    boolean func_71519_b(ICommandSender sender);
    /** addTabCompletionOptions */
    List<String> func_71516_a(ICommandSender sender, String[] args);
}
