// Stand-in for Minecraft 1.7.10's CommandException: a command's failure, a language key with arguments.
package net.minecraft.command;

public class CommandException extends RuntimeException {
    private final Object[] args;

    public CommandException(String message, Object... args) { super(message); this.args = args; }

    public Object[] func_74844_a() { return args; }
}
