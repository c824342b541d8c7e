// Stand-in for Minecraft 1.7.10's NumberInvalidException: a command argument that is no number, or out of range.
package net.minecraft.command;

public class NumberInvalidException extends CommandException {
    public NumberInvalidException(String message, Object... args) { super(message, args); }
}
