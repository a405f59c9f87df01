// Stand-in for the host mod's MainDamageTypes: the Ki blast damage type and its damage sources.
package com.dragonminez.common.init;

import java.util.Set;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class MainDamageTypes {
    private static final DamageType KI_BLAST = new DamageType("dragonminez.kiblast", Set.of());

    private MainDamageTypes() {
    }

    public static DamageSource kiblast(Level level, Entity attack, Entity owner) {
        return new DamageSource(KI_BLAST, attack, owner);
    }
}
