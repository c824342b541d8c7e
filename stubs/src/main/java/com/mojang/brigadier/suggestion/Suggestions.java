// Stand-in for Mojang's brigadier: the completions offered for a command line.
package com.mojang.brigadier.suggestion;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Holds no text range, only the list, unlike brigadier's Suggestions.
 */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(Collections.<Suggestion>emptyList());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = list;
    }

    public List<Suggestion> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }
}
