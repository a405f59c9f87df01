/*
 * Trainer entity built on MastersEntity that sets masterName to "tien" and then calls the
 * inherited m_21530_ during construction.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import com.dragonminez.common.init.entities.MastersEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public final class LegacyTienTrainer extends MastersEntity {
    @SuppressWarnings({"rawtypes", "unchecked"})
    public LegacyTienTrainer(EntityType<? extends PathfinderMob> type, Level level) {
        super((EntityType) type, level);
        masterName = "tien";
        m_21530_();
    }
}
