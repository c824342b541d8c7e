// Stand-in for Mojang's brigadier: what a running command sees of its parsed line.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;
    private final Command<S> command;
    private final CommandContext<S> child;

    CommandContext(S source, String input, Map<String, Object> arguments, Command<S> command, CommandContext<S> child) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
        this.command = command;
        this.child = child;
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    public Command<S> getCommand() {
        return command;
    }

    /** The context parsed after a redirect, or null. */
    public CommandContext<S> getChild() {
        return child;
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No argument '" + name + "' on this command");
        // A primitive class such as int.class never matches here and throws, whereas brigadier
        // maps it to its wrapper class.
        if (!type.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is a " + value.getClass().getName() + ", not a " + type.getName());
        return type.cast(value);
    }
}
