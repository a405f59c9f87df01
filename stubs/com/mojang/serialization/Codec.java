// Stand-in for DataFixerUpper's Codec: a small decode-only replacement that reads values from parsed JSON.
// parse throws com.google.gson.JsonParseException on bad input.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

@FunctionalInterface
public interface Codec<A> {
    Codec<Boolean> BOOL = json -> {
        if (json == null || !json.isJsonPrimitive() || !json.getAsJsonPrimitive().isBoolean())
            throw new JsonParseException("Not a boolean: " + json);
        return json.getAsBoolean();
    };

    A parse(JsonElement json);

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
