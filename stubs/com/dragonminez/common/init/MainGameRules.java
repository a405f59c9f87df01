// Stand-in for the host mod's MainGameRules: whether Ki attacks may break terrain; the host's game rule is not
// rebuilt, so they may.
package com.dragonminez.common.init;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class MainGameRules {
    private MainGameRules() {
    }

    public static boolean canKiGrief(Level level, BlockPos pos, Entity source) {
        return true;
    }

    // The check one queued Ki terrain job asks for each block.
    public static final class KiGriefGate {
        private final Level level;
        private final Entity source;

        public KiGriefGate(Level level, Entity source) {
            this.level = level;
            this.source = source;
        }

        public boolean canGrief(BlockPos pos) {
            return canKiGrief(level, pos, source);
        }
    }
}
