// Stand-in for Minecraft's Structure: a structure kind with its settings, finding where it generates in a chunk.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
    protected Structure(StructureSettings settings) {
    }

    // The shared settings fields of a structure's JSON: "biomes", "step" and the optional
    // "terrain_adaptation" (default "none"), kept as the strings written there.
    protected static <S extends Structure> RecordCodecBuilder<S, StructureSettings> m_226567_(
            RecordCodecBuilder.Instance<S> instance) {
        return RecordCodecBuilder.of(json -> new StructureSettings(string(json, "biomes"), string(json, "step"),
                json.has("terrain_adaptation") ? string(json, "terrain_adaptation") : "none"));
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            throw new JsonParseException("No string " + name + " in " + json);
        return value.getAsString();
    }

    protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

    // The host's start of this structure in a chunk: its generation point, then the pieces its stub adds.
    public Optional<StructureStart> generate(GenerationContext context) {
        return m_214086_(context).map(stub -> {
            StructurePiecesBuilder builder = new StructurePiecesBuilder();
            stub.generator().accept(builder);
            return new StructureStart(this, builder.pieces());
        });
    }

    public abstract StructureType<?> m_213658_();

    public record StructureSettings(String biomes, String step, String terrainAdaptation) {}

    public record GenerationContext(ChunkGenerator f_226622_, RandomState f_226624_, RandomSource f_226626_,
            ChunkPos f_226628_, LevelHeightAccessor f_226629_) {}

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {}
}
