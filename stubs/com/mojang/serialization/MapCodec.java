// Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object, read with its codec.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    // Decoding only, so the getter (used by real codecs to encode) is not kept.
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(this::read);
    }

    private A read(JsonObject object) {
        JsonElement value = object.get(name);
        if (value == null) throw new JsonParseException("No key " + name + " in " + object);
        return codec.parse(value);
    }
}
