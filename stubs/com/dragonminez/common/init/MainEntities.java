// Stand-in for the host mod's entity registry: the host entity types this mod looks up by id, registered in Forge's entity registry.
package com.dragonminez.common.init;

import com.dragonminez.common.init.entities.MastersEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.ForgeRegistries;

public final class MainEntities {
    public static final EntityType<MastersEntity> MASTER_TIEN = register("master_tien",
            EntityType.Builder.<MastersEntity>m_20704_(MastersEntity::new, MobCategory.MISC).m_20712_("dragonminez:master_tien"));

    private MainEntities() {
    }

    private static <T extends EntityType<?>> T register(String name, T type) {
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("dragonminez", name), type);
        return type;
    }
}
