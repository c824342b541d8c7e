// Stand-in for Mojang's brigadier: holds the command tree, parses lines against it and runs them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source, command.getCursor()));
    }

    public int execute(String command, S source) throws CommandSyntaxException {
        return execute(parse(command, source));
    }

    /** Runs the command of the deepest parsed context, after checking the whole line was understood. */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        BuiltInExceptions errors = CommandSyntaxException.BUILT_IN_EXCEPTIONS;
        ImmutableStringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getRange().isEmpty()) throw errors.dispatcherUnknownCommand().createWithContext(reader);
            throw errors.dispatcherUnknownArgument().createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        while (context.getChild() != null) context = context.getChild();
        if (context.getCommand() == null) throw errors.dispatcherUnknownCommand().createWithContext(reader);
        // Runs only the deepest context's command and returns its result, whereas brigadier's
        // dispatcher also applies redirect modifiers, runs forked contexts and sums their results.
        return context.getCommand().run(context);
    }

    /**
     * Tries every usable child that fits the next word and keeps the best parse: one that reads
     * the whole line first, then one without errors, then the earliest child.
     */
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                // A RuntimeException from a node's parse escapes here, whereas brigadier turns it
                // into a dispatcherParseException recorded for that child.
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ')
                    throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> result;
            // Asks for two more characters before following a redirect too, where brigadier asks
            // for only one in that case.
            if (!reader.canRead(2)) {
                result = new ParseResults<>(context, reader, Collections.<CommandNode<S>, CommandSyntaxException>emptyMap());
            } else if (child.getRedirect() != null) {
                reader.skip();
                CommandContextBuilder<S> redirected = new CommandContextBuilder<>(source, reader.getCursor());
                ParseResults<S> rest = parseNodes(child.getRedirect(), reader, redirected);
                context.withChild(rest.getContext());
                result = new ParseResults<>(context, rest.getReader(), rest.getExceptions());
            } else {
                reader.skip();
                result = parseNodes(child, reader, context);
            }
            if (best == null || rank(result) < rank(best)) best = result;
        }
        return best != null ? best : new ParseResults<>(contextSoFar, original, errors);
    }

    private static int rank(ParseResults<?> result) {
        return (result.getReader().canRead() ? 2 : 0) + (result.getExceptions().isEmpty() ? 0 : 1);
    }
}
