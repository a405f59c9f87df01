// Stand-in for Minecraft's StructureType: the registered codec of a structure kind.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

public interface StructureType<S extends Structure> {
    Codec<S> codec();
}
