// Stand-in for Minecraft's StructureManager: the structure starts that reach each chunk of a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Map<Long, List<StructureStart>> starts = new HashMap<>();

    public void addStart(ChunkPos chunk, StructureStart start) {
        starts.computeIfAbsent(chunk.m_45588_(), key -> new ArrayList<>()).add(start);
    }

    /**
     * Gives only the starts added for this chunk through addStart, in the order they were added.
     */
    public List<StructureStart> m_220477_(ChunkPos chunk, Predicate<Structure> filter) {
        List<StructureStart> found = new ArrayList<>();
        for (StructureStart start : starts.getOrDefault(chunk.m_45588_(), List.of())) {
            if (filter.test(start.getStructure())) found.add(start);
        }
        return found;
    }
}
