// Stand-in for Minecraft 1.16's ISuggestionProvider: suggestions that start with what was typed.
package net.minecraft.command;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public interface ISuggestionProvider {
    static CompletableFuture<Suggestions> func_197005_b(Iterable<String> values, SuggestionsBuilder builder) {
        String typed = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String value : values) if (value.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(value);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> func_197008_a(String[] values, SuggestionsBuilder builder) { return func_197005_b(java.util.Arrays.asList(values), builder); }
}
