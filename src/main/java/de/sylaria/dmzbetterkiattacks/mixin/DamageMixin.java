/*
 * Reworks player ki attacks in TechniqueDispatcher.executeKiAttack in two steps. On entry, the
 * charge argument is clamped. Later, when local 8 is first stored, the native damage is scaled by
 * KiConfig.multiplier using a percent taken from that charge. Both hooks pass values through for
 * non-player owners and for attacks TechniquePolicy.normal rejects. Because the first hook
 * rewrites argument 4 in place, the damage hook already receives the clamped charge.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueDispatcher;

import de.sylaria.dmzbetterkiattacks.KiConfig;
import de.sylaria.dmzbetterkiattacks.TechniquePolicy;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(value = TechniqueDispatcher.class, remap = false)
public abstract class DamageMixin {

    // Clamps the charge argument to the configured maximum; non-finite values become zero.
    @ModifyVariable(
            method = "executeKiAttack",
            at = @At("HEAD"),
            argsOnly = true,
            index = 4,
            require = 1,
            allow = 1
    )
    private static float validate(float charge, LivingEntity owner, Level level,
                                  KiAttackData attack, StatsData stats, float originalCharge) {
        // Non-player owners and attacks outside the policy keep the raw charge.
        if (!(owner instanceof ServerPlayer) || !TechniquePolicy.normal(attack)) return charge;
        // Example with KiConfig.max() at 150: the limit is 1.5, so 2.0 becomes 1.5, -0.3 becomes
        // 0, and NaN or infinity become 0.
        return Float.isFinite(charge)
                ? Math.max(0.0f, Math.min(KiConfig.max() / 100.0f, charge))
                : 0.0f;
    }

    /**
     * Captures the value stored into local slot 8, with the method's leading arguments passed in
     * so charge can be read.
     */
    @ModifyVariable(
            method = "executeKiAttack",
            at = @At("STORE"),
            index = 8,
            require = 1,
            allow = 1
    )
    private static float damage(float nativeDamage, LivingEntity owner, Level level,
                                KiAttackData attack, StatsData stats, float charge) {
        if (!(owner instanceof ServerPlayer) || !TechniquePolicy.normal(attack)) return nativeDamage;

        // An instant-cast attack charged below 0.5 counts as 100 percent; otherwise percent is
        // charge times 100. For example, 0.75 gives 75, and an instant cast at 0.8 gives 80.
        double percent = charge < 0.5f && attack.isInstantCast()
                ? 100.0
                : charge * 100.0;

        // The multiplier is applied in double precision and then narrowed back to float for the
        // native local.
        return (float) (nativeDamage * KiConfig.multiplier(percent));
    }
}
