// Stand-in for Minecraft's DamageTypeTags: the damage type tag this mod names (explosions).
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    private static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE =
            ResourceKey.create(new ResourceLocation("minecraft", "root"), new ResourceLocation("minecraft", "damage_type"));
    public static final TagKey<DamageType> f_268415_ =
            new TagKey<>(DAMAGE_TYPE, new ResourceLocation("minecraft", "is_explosion"));

    private DamageTypeTags() {
    }
}
