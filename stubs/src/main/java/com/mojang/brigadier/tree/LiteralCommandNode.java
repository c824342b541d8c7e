// Stand-in for Mojang's brigadier: a node matched by its exact name as one word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect) {
        super(literal, command, requirement, redirect);
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        int start = reader.getCursor();
        int end = start + getName().length();
        String line = reader.getString();
        // A mismatch throws dispatcherUnknownArgument here, where brigadier throws
        // literalIncorrect naming the literal.
        if (!line.startsWith(getName(), start) || end < line.length() && line.charAt(end) != ' ')
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherUnknownArgument().createWithContext(reader);
        reader.setCursor(end);
        context.withNode(this, new StringRange(start, end));
    }
}
