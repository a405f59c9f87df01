/*
 * Decides where a trainer site may generate. It samples surface heights on a 3 by 3 grid around
 * the chunk position and rejects land that is too low, too uneven or too near the build top.
 * Otherwise it emits one TrainerSitePiece set on the highest sample, passing the codec's dojo flag
 * through to choose the variant.
 */
package de.sylaria.dmzbetterkiattacks.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;

public final class TrainerSiteStructure extends Structure {
    /**
     * The serialized form is the standard structure settings plus a boolean dojo field.
     */
    public static final Codec<TrainerSiteStructure> CODEC = RecordCodecBuilder.create(i -> i.group(
            m_226567_(i), Codec.BOOL.fieldOf("dojo").forGetter(s -> s.dojo)
    ).apply(i, TrainerSiteStructure::new));

    private final boolean dojo;

    public TrainerSiteStructure(StructureSettings settings, boolean dojo) {
        super(settings);
        this.dojo = dojo;
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext c) {
        int x = c.f_226628_().m_45604_();
        int z = c.f_226628_().m_45605_();
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;

        // Sample the surface around the chunk centre to require fairly flat land.
        for (int dx : new int[] { -16, 0, 16 }) {
            for (int dz : new int[] { -16, 0, 16 }) {
                int y = c.f_226622_()
                        .m_223235_(x + dx, z + dz, Heightmap.Types.WORLD_SURFACE_WG,
                                c.f_226629_(), c.f_226624_());
                min = Math.min(min, y);
                max = Math.max(max, y);
            }
        }

        // Rejects when the lowest sample is at or below m_6337_(), when the spread exceeds 6
        // (heights 64 to 70 pass, 64 to 71 fail), or when max + 12 reaches m_151558_().
        if (min <= c.f_226622_().m_6337_() || max - min > 6 || max + 12 >= c.f_226629_().m_151558_()) {
            return Optional.empty();
        }

        // Using the highest sample puts the floor at or above every sampled point, and the piece's
        // foundation fills lower ground beneath it.
        int ground = max;
        return Optional.of(new GenerationStub(new BlockPos(x, ground, z),
                builder -> builder.m_142679_(new TrainerSitePiece(c.f_226626_(), x, ground, z, dojo))));
    }

    @Override
    public StructureType<?> m_213658_() {
        return TrainerStructures.SITE.get();
    }
}
