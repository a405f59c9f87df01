// Stand-in for the host mod's MastersEntity: a trainer NPC known by its master name.
package com.dragonminez.common.init.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

public class MastersEntity extends PathfinderMob {
    protected String masterName = "";

    public MastersEntity(EntityType<? extends MastersEntity> type, Level level) {
        super(type, level);
    }

    public String getMasterName() {
        return masterName;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return new AttributeSupplier.Builder();
    }
}
