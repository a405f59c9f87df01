// Stand-in for DataFixerUpper's RecordCodecBuilder: a field of a record read from a JSON object, and
// the create/group/apply chain that reads every field and calls the record's constructor.
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

public final class RecordCodecBuilder<O, F> {
    private final Function<JsonObject, F> reader;

    private RecordCodecBuilder(Function<JsonObject, F> reader) {
        this.reader = reader;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<JsonObject, F> reader) {
        return new RecordCodecBuilder<>(reader);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return json -> {
            // Bad input throws JsonParseException here, both a non-object and the first field that
            // fails; DataFixerUpper's record codecs throw nothing and return an error DataResult
            // instead.
            if (json == null || !json.isJsonObject()) throw new JsonParseException("Not a JSON object: " + json);
            return record.reader.apply(json.getAsJsonObject());
        };
    }

    public static final class Instance<O> {
        private Instance() {
        }

        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> first, RecordCodecBuilder<O, B> second) {
            return new P2<>(first, second);
        }
    }

    public static final class P2<O, A, B> {
        private final RecordCodecBuilder<O, A> first;
        private final RecordCodecBuilder<O, B> second;

        private P2(RecordCodecBuilder<O, A> first, RecordCodecBuilder<O, B> second) {
            this.first = first;
            this.second = second;
        }

        public <R> RecordCodecBuilder<O, R> apply(Instance<O> instance, BiFunction<A, B, R> function) {
            return new RecordCodecBuilder<>(object -> function.apply(first.reader.apply(object), second.reader.apply(object)));
        }
    }
}
