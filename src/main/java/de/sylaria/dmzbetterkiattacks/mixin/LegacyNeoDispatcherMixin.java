/*
 * Adjusts the host's ki attack dispatch for the two triangle techniques. When kikoho would spawn a
 * KiLaserEntity and the Neo tri-beam setting is enabled, the spawn call is intercepted. A
 * KiBlastEntity that copies the laser's damage, speed, colours, penetration and heal flag is added
 * in its place, so the laser itself is never added. After a player's neo_kikoho dispatch, each
 * unfired blast the player owns that LegacyNeoTriBeam handles is prepared again.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueDispatcher;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoTriBeam;
import de.sylaria.dmzbetterkiattacks.tribeam.NeoTriBeamConfig;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TechniqueDispatcher.class, remap = false)
public abstract class LegacyNeoDispatcherMixin {
    @WrapOperation(method = "executeKiAttack", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;addFreshEntity(Lnet/minecraft/world/entity/Entity;)Z",
            remap = true), remap = false)
    private static boolean betterki$ordinaryTriangle(Level destination, Entity entity,
            Operation<Boolean> insert, LivingEntity caster, Level ignored,
            KiAttackData technique, StatsData stats, float chargeProgress) {
        // The && chain short-circuits, so the config value is read only when both the id and the
        // entity type match.
        if ("kikoho".equals(technique.getId()) && entity instanceof KiLaserEntity beam
                && NeoTriBeamConfig.ENABLED.get()) {
            final KiBlastEntity replacement = new KiBlastEntity(destination, caster);
            replacement.setTechniqueId(technique.getId());
            replacement.setKiType(technique.getKiType().ordinal());
            replacement.setSize(technique.getSize());
            replacement.setKiDamage(beam.getKiDamage());
            replacement.setKiSpeed(beam.getKiSpeed());
            replacement.setColors(beam.getColor(), beam.getColorBorder(),
                    beam.getColorOutline());
            replacement.setArmorPenetration(beam.getArmorPenetration());
            replacement.setHeal(beam.isHeal());
            // The blast is spawned in the non-firing state with a max life of 99,999 ticks, about
            // 83 minutes at 20 ticks per second.
            replacement.setFiring(false);
            replacement.setMaxLife(99_999);
            LegacyNeoTriBeam.prepare(replacement);
            // Raises the blast so its vertical centre sits at the caster's mid-height, then pushes
            // it 0.6 blocks along the look vector. For example, a caster 1.8 tall and a blast 0.5
            // tall give a y offset of 0.9 - 0.25 = 0.65.
            replacement.m_146884_(caster.m_20182_()
                    .m_82520_(0.0, caster.m_20206_() * 0.5 - replacement.m_20206_() * 0.5, 0.0)
                    .m_82549_(caster.m_20154_().m_82490_(0.6)));
            // The caller receives the spawn result for the replacement, not for the discarded
            // laser.
            return insert.call(destination, replacement);
        }
        return insert.call(destination, entity);
    }

    /**
     * Runs at every return of executeKiAttack, whatever its result.
     */
    @Inject(method = "executeKiAttack", at = @At("RETURN"))
    private static void betterki$prepare(LivingEntity caster, Level level,
            KiAttackData technique, StatsData stats, float chargeProgress,
            CallbackInfoReturnable<Boolean> callback) {
        if ("neo_kikoho".equals(technique.getId()) && caster instanceof ServerPlayer player) {
            for (AbstractKiProjectile projectile : AttackIndex.owned(player)) {
                // Already released projectiles are skipped, so only held blasts are prepared
                // again.
                if (projectile instanceof KiBlastEntity blast && !projectile.isFiring()
                        && LegacyNeoTriBeam.handles(blast)) {
                    LegacyNeoTriBeam.prepare(blast);
                }
            }
        }
    }
}
