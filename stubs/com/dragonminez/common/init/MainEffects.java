// Stand-in for the host mod's MainEffects: the host's mob effects, only STUN.
package com.dragonminez.common.init;

import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffect;

public final class MainEffects {
    private static final MobEffect STUN_EFFECT = new MobEffect();
    public static final Supplier<MobEffect> STUN = () -> STUN_EFFECT;

    private MainEffects() {
    }
}
