// Stand-in for Minecraft's DamageSource: the damage type plus the direct and causing entities.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageType type() {
        return type;
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public Entity causingEntity() {
        return causingEntity;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.is(tag);
    }
}
