// Stand-in for Brigadier's SuggestionsBuilder: the calls a suggestion provider makes; completions are only shown
// by a real client, so nothing is kept.
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    public SuggestionsBuilder suggest(String text) {
        return this;
    }

    public CompletableFuture<Suggestions> buildFuture() {
        return CompletableFuture.completedFuture(new Suggestions());
    }
}
