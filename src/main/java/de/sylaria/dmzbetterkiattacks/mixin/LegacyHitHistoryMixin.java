/*
 * Gives every ki projectile its own set of UUIDs for the entities it has successfully damaged or
 * healed. The cooperative and native history interfaces both return this one set. A contact is
 * recorded only after the host's applyDamageOrHeal reports success, and a ki wave also hands the
 * struck target to AttackCarry. Ordinary targeting means the projectile's homing target id is
 * negative.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import de.sylaria.dmzbetterkiattacks.team.AttackCarry;
import de.sylaria.dmzbetterkiattacks.team.CooperativeHitHistory;
import de.sylaria.dmzbetterkiattacks.team.NativeCarryHistory;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = AbstractKiProjectile.class, remap = false)
public abstract class LegacyHitHistoryMixin implements CooperativeHitHistory, NativeCarryHistory {
    @Shadow private int homingTargetId;
    /**
     * Both interface views share this set, so an entry added through either is seen by the other.
     * Nothing in this class removes entries.
     */
    @Unique private final Set<UUID> betterki$contacts = new HashSet<>();

    @Override public Set<UUID> betterki$hitHistory() { return this.betterki$contacts; }
    @Override public Set<UUID> betterki$nativeHitHistory() { return this.betterki$contacts; }
    @Override public boolean betterki$ordinaryTargeting() { return this.homingTargetId < 0; }

    @WrapMethod(method = "applyDamageOrHeal", require = 1, allow = 1)
    private boolean betterki$contact(Entity target, float amount,
            Operation<Boolean> original) {
        // The original runs first, and only a true result records the target; a failed application
        // leaves the history as it was.
        final boolean hit = original.call(target, amount);
        if (hit) {
            this.betterki$contacts.add(target.m_20148_());
            // The cast through Object lets the runtime projectile be tested, since the mixin type
            // itself is not a KiWaveEntity.
            if (((Object) this) instanceof KiWaveEntity wave) {
                AttackCarry.attach(wave, target);
            }
        }
        return hit;
    }
}
