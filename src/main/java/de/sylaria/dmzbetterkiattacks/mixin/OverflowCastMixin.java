package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.TechniqueDispatcher;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Divides the donation strength back out of the kiDamage read when a Ki attack is cast,
 *  so the factor is not applied twice. */
@Mixin(value = TechniqueDispatcher.class, remap = false)
public abstract class OverflowCastMixin {

    @WrapOperation(method = "executeKiAttack",
            at = @At(value = "INVOKE", target = "Lcom/dragonminez/common/stats/StatsData;getKiDamage()D"),
            require = 1, allow = 1)
    private static double unbakedOverflow(final StatsData data, final Operation<Double> original) {
        // OverflowStatsMixin already multiplies getKiDamage by strength, so dividing recovers the
        // base: a read of 300 at strength 1.5 gives 200.
        return original.call(data) / FullKiDonation.strength(data);
    }
}
