/*
 * Checks DragonMineZ ki projectiles against the newer mod API to decide whether they take part in
 * clash mechanics, and forwards target and friendship queries to TargetHelper. The ball, laser and
 * wave checks first reject by entity state or render type. They then look up the technique in the
 * stats of the entity returned by m_19749_(). Only an unlocked KiAttackData of the right kind,
 * with DAMAGE utility and no secondary effect, passes.
 */
package de.sylaria.dmzbetterkiattacks.clash;

import com.dragonminez.common.combat.logic.player.TargetHelper;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueData;
import com.dragonminez.server.events.players.combat.KiTechniqueHandler;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Direct adapters for the newer DragonMineZ API. */
public final class ModernClashHooks {
    /**
     * A ball is free-firing when it is not controllable, not parked and not purifying; unlike
     * ordinaryBall it does not look at the technique.
     */
    public static boolean freeFiringBall(KiBlastEntity blast) { return !blast.isControllable() && !blast.isParked() && !blast.isPurifying(); }
    /**
     * Adds to the free-firing test a check that the ball is not a heal, the named GIANT_BALL type,
     * and only render types 2, 5 or 6.
     */
    public static boolean giantFlight(KiBlastEntity blast) {
        return !blast.isControllable() && !blast.isParked() && !blast.isPurifying() && !blast.isHeal()
                && blast.getKiType().name().equals("GIANT_BALL") && (blast.getKiRenderType() == 2 || blast.getKiRenderType() == 5 || blast.getKiRenderType() == 6);
    }

    public static boolean ordinaryBall(KiBlastEntity blast) {
        if (blast.isControllable() || blast.isParked() || blast.isPurifying()) return false;
        // With no entity from m_19749_() there are no stats to read, so the ball does not count.
        Entity owner = blast.m_19749_(); if (owner == null) return false;
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, owner).orElse(null); if (data == null) return false;
        // The technique is looked up by the projectile's technique id among unlocked techniques; a
        // missing entry gives null and fails the instanceof test below.
        TechniqueData technique = data.getTechniques().getUnlockedTechniques().get(blast.getTechniqueId());
        // Small, medium and giant ball types all qualify here, provided the effective utility is
        // DAMAGE and no secondary effect is set.
        return technique instanceof KiAttackData ki && (ki.getKiType() == KiAttackData.KiType.SMALL_BALL || ki.getKiType() == KiAttackData.KiType.MEDIUM_BALL || ki.getKiType() == KiAttackData.KiType.GIANT_BALL)
                && ki.getEffectiveUtility() == KiAttackData.Utility.DAMAGE && ki.getSecondaryEffectType() == KiAttackData.SecondaryEffectType.NONE;
    }

    public static boolean ordinaryLaser(KiLaserEntity laser) {
        // Only render types 0 to 2 pass, and the Emperor Death Beam technique is excluded before
        // any stats lookup.
        if (laser.getKiRenderType() < 0 || laser.getKiRenderType() > 2 || KiTechniqueHandler.EmperorDeathBeam.is(laser.getTechniqueId())) return false;
        Entity owner = laser.m_19749_(); if (owner == null) return false;
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, owner).orElse(null); if (data == null) return false;
        TechniqueData technique = data.getTechniques().getUnlockedTechniques().get(laser.getTechniqueId());
        // LASER and BEAM kinds both count as ordinary lasers.
        return technique instanceof KiAttackData ki && (ki.getKiType() == KiAttackData.KiType.LASER || ki.getKiType() == KiAttackData.KiType.BEAM)
                && ki.getEffectiveUtility() == KiAttackData.Utility.DAMAGE && ki.getSecondaryEffectType() == KiAttackData.SecondaryEffectType.NONE;
    }

    public static boolean ordinaryWave(KiWaveEntity wave) {
        // Waves that follow continuously, steer at any positive rate, have a render type outside 0
        // to 4, or belong to the Heat Dome technique are rejected up front.
        if (wave.m_19749_() == null || wave.isContinuousFollow() || wave.getSteerRate() > 0F || wave.getKiRenderType() < 0 || wave.getKiRenderType() > 4
                || KiTechniqueHandler.HeatDome.is(wave.getTechniqueId())) return false;
        Entity owner = wave.m_19749_(); if (owner == null) return false;
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, owner).orElse(null); if (data == null) return false;
        TechniqueData technique = data.getTechniques().getUnlockedTechniques().get(wave.getTechniqueId());
        // Only the WAVE kind qualifies, with the same DAMAGE and no-secondary-effect rule as balls
        // and lasers.
        return technique instanceof KiAttackData ki && ki.getKiType() == KiAttackData.KiType.WAVE && ki.getEffectiveUtility() == KiAttackData.Utility.DAMAGE
                && ki.getSecondaryEffectType() == KiAttackData.SecondaryEffectType.NONE;
    }

    /**
     * Thin pass-throughs to the newer API, called only through NativeAttackHooks after the
     * generation check.
     */
    public static Entity hittable(Entity entity) { return TargetHelper.resolveHittable(entity); }
    public static boolean friendly(ServerPlayer a, ServerPlayer b) { return TargetHelper.areFriendlyPlayers(a, b); }
    public static void breakthrough(AbstractKiProjectile projectile, UUID target) { projectile.setBreakthroughTarget(target); }
}
