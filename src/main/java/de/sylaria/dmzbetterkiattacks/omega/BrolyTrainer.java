/*
 * Trainer entity that reuses MastersEntity and identifies itself by setting masterName to MASTER
 * in its constructor.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import com.dragonminez.common.init.entities.MastersEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public final class BrolyTrainer extends MastersEntity {
    public static final String MASTER = "betterki_broly";

    @SuppressWarnings({"rawtypes", "unchecked"})
    public BrolyTrainer(EntityType<? extends PathfinderMob> type, Level level) {
        // The raw cast hands the wildcard entity type to the superclass constructor.
        super((EntityType) type, level);
        masterName = MASTER;
    }
}
