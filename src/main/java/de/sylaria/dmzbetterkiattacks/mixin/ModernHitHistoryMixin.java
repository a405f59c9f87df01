/*
 * Exposes a ki projectile's private targeting state through CooperativeHitHistory. It returns the
 * set of hit target UUIDs as the projectile's own field, so changes made by callers change the
 * projectile. It also reports whether the projectile uses ordinary targeting.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import de.sylaria.dmzbetterkiattacks.team.CooperativeHitHistory;

import java.util.Set;
import java.util.UUID;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = AbstractKiProjectile.class, remap = false)
public abstract class ModernHitHistoryMixin implements CooperativeHitHistory {
    @Shadow @Final private Set<UUID> beamHitTargets;
    /**
     * A negative id means no homing target; a null breakthrough id means no breakthrough target.
     */
    @Shadow private int homingTargetId;
    @Shadow private UUID breakthroughTargetId;

    @Override
    public Set<UUID> betterki$hitHistory() {
        return beamHitTargets;
    }

    @Override
    public boolean betterki$ordinaryTargeting() {
        // Ordinary only when neither homing nor breakthrough targeting is active.
        return homingTargetId < 0 && breakthroughTargetId == null;
    }
}
