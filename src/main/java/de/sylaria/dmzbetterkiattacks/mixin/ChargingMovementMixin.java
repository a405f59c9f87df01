/*
 * Relaxes DragonMineZ's technique movement restrictions by adjusting boolean results inside
 * TechniqueDispatcher. The charging-technique check is lifted when ChargingMovement allows it.
 * Within hasOwnedProjectileWithRestriction, two hooks adjust the projectile-type restriction and
 * the firing check for the player's own attack. Each hook may never set a restriction that was not
 * already there; it only clears one.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.TechniqueDispatcher;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import de.sylaria.dmzbetterkiattacks.ChargingMovement;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = TechniqueDispatcher.class, remap = false)
public abstract class ChargingMovementMixin {
    /** Lifts the charging restriction when ChargingMovement allows moving. */
    @ModifyExpressionValue(method = "isMovementRestrictedKiAttack", require = 1, allow = 1,
            at = @At(value = "INVOKE", target = "Lcom/dragonminez/common/stats/techniques/TechniqueDispatcher;isChargingRestrictedTechniqueType(Lcom/dragonminez/common/stats/techniques/KiAttackData$KiType;Z)Z"))
    private static boolean betterki$charging(boolean restricted, Player player, StatsData data) {
        // Only ever turns true into false; a false native result stays false.
        return restricted && !ChargingMovement.allowed(player, data);
    }

    /** Relaxes the projectile restriction for the player's own firing or charging attack. */
    @ModifyExpressionValue(method = "hasOwnedProjectileWithRestriction", require = 1, allow = 1,
            at = @At(value = "INVOKE", target = "Lcom/dragonminez/common/stats/techniques/TechniqueDispatcher;isProjectileRestrictedType(Lcom/dragonminez/common/init/entities/ki/AbstractKiProjectile$KiType;Z)Z"))
    private static boolean betterki$chargingEntity(boolean restricted, Player player, boolean movement,
            @Local AbstractKiProjectile attack) {
        // An unrestricted result, a check not about movement, or a clash-locked attack keeps the
        // native value.
        if (!restricted || !movement || attack.isClashLocked()) return restricted;
        // A firing attack stays restricted unless ChargingMovement.firingAllowed permits it.
        if (attack.isFiring()) return !ChargingMovement.firingAllowed(player, attack);
        // If the player has no stats data, the native restriction is kept through the final
        // return.
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, player).orElse(null);
        // Only the technique currently being charged is relaxed; any other owned projectile keeps
        // the restriction.
        if (data != null && Objects.equals(attack.getTechniqueId(),
                data.getTechniques().getChargingTechniqueId())) {
            return !ChargingMovement.allowed(player, data);
        }
        return restricted;
    }

    /** A firing projectile only restricts movement when firing movement is not allowed. */
    @ModifyExpressionValue(method = "hasOwnedProjectileWithRestriction", require = 1, allow = 1,
            at = @At(value = "INVOKE", target = "Lcom/dragonminez/common/init/entities/ki/AbstractKiProjectile;isFiring()Z"))
    private static boolean betterki$firingProximity(boolean firing, Player player, boolean movement,
            @Local AbstractKiProjectile attack) {
        // Worked cases: firing=false gives false; firing with movement=false gives true; firing
        // with movement=true gives true only if firingAllowed is false.
        return firing && (!movement || !ChargingMovement.firingAllowed(player, attack));
    }
}
