// Stand-in for Minecraft 1.7.10's WrongUsageException: the command's usage is shown.
package net.minecraft.command;

public class WrongUsageException extends CommandException {
    public WrongUsageException(String message, Object... args) { super(message, args); }
}
