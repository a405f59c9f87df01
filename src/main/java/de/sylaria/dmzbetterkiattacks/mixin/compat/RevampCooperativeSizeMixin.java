package de.sylaria.dmzbetterkiattacks.mixin.compat;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Size compatibility between DMZ Revamp and the cooperative groups.
 *
 * <p>Revamp's {@code KiAttackOverhaulEvents#scaleProjectile} resizes a projectile; once it returns,
 * a projectile that belongs to a cooperative group gets its combined size restored through
 * {@link NativeCooperativeGroup#restoreCombinedSize}.</p>
 *
 * <p>The target is optional ({@code @Pseudo}), so nothing is applied when Revamp is absent.</p>
 */
@Pseudo
@Mixin(targets = "com.dmzrevamp.revamp.ki.KiAttackOverhaulEvents", remap = false)
public abstract class RevampCooperativeSizeMixin {

    /**
     * Runs after every return of scaleProjectile. With require and allow both set to one, loading
     * fails unless exactly one injection point matches.
     */
    @Inject(method = "scaleProjectile", at = @At("RETURN"), require = 1, allow = 1)
    private static void preserveMergedSize(AbstractKiProjectile attack, float multiplier, float charge,
                                           CallbackInfo ci) {
        // Projectiles outside a group keep Revamp's size; grouped ones get the combined size back.
        NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(attack.m_20148_());
        if (group != null) group.restoreCombinedSize(attack);
    }
}
