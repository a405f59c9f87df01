/*
 * Routes each attack check to ModernClashHooks when DmzGeneration.modern() is true, and otherwise
 * to equivalent checks built from calls the older API also has. Ball checks first exclude omega
 * attacks and full ki donation projectiles, whichever API is active. The legacy path compares ki
 * type names as strings through damageTechnique.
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

import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;
import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;
import de.sylaria.dmzbetterkiattacks.omega.OmegaAttack;

import java.util.Arrays;

import net.minecraft.server.level.ServerPlayer;

/** Facade that dispatches to the modern or legacy DragonMineZ checks. */
public final class NativeAttackHooks {
    private NativeAttackHooks() {}
    /**
     * Legacy form of the technique test: the ki type name must be one of the allowed strings, with
     * DAMAGE utility and no secondary effect; passing no names rejects everything.
     */
    private static boolean damageTechnique(AbstractKiProjectile projectile, String... allowed) {
        if (projectile.m_19749_() == null) return false;
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, projectile.m_19749_()).orElse(null); if (data == null) return false;
        TechniqueData technique = data.getTechniques().getUnlockedTechniques().get(projectile.getTechniqueId());
        return technique instanceof KiAttackData ki && Arrays.asList(allowed).contains(ki.getKiType().name())
                && ki.getEffectiveUtility() == KiAttackData.Utility.DAMAGE && ki.getSecondaryEffectType() == KiAttackData.SecondaryEffectType.NONE;
    }
    /**
     * The legacy path skips the steer-rate and Heat Dome checks of the modern path.
     */
    public static boolean ordinaryWave(KiWaveEntity wave) { return DmzGeneration.modern() ? ModernClashHooks.ordinaryWave(wave) : !wave.isContinuousFollow() && wave.getKiRenderType() >= 0 && wave.getKiRenderType() <= 4 && damageTechnique(wave, "WAVE"); }
    /**
     * The legacy path keeps the render type range 0 to 2 but has no Emperor Death Beam exclusion.
     */
    public static boolean ordinaryLaser(KiLaserEntity laser) { return DmzGeneration.modern() ? ModernClashHooks.ordinaryLaser(laser) : laser.getKiRenderType() >= 0 && laser.getKiRenderType() <= 2 && damageTechnique(laser, "BEAM", "LASER"); }
    /**
     * Older builds only expose a relation query, so friendly means that relation equals FRIENDLY.
     */
    public static boolean friendly(ServerPlayer owner, ServerPlayer candidate) { return DmzGeneration.modern() ? ModernClashHooks.friendly(owner, candidate) : TargetHelper.getRelation(owner, candidate) == TargetHelper.Relation.FRIENDLY; }
    /**
     * The legacy ball test does not check purifying, which the modern test does.
     */
    public static boolean ordinaryBall(KiBlastEntity blast) { if (OmegaAttack.is(blast) || FullKiDonation.projectile(blast)) return false; return DmzGeneration.modern() ? ModernClashHooks.ordinaryBall(blast) : !blast.isControllable() && !blast.isParked() && damageTechnique(blast, "SMALL_BALL", "MEDIUM_BALL", "GIANT_BALL"); }
    public static boolean giantFlight(KiBlastEntity blast) { if (OmegaAttack.is(blast) || FullKiDonation.projectile(blast)) return false; return DmzGeneration.modern() ? ModernClashHooks.giantFlight(blast) : !blast.isControllable() && !blast.isParked() && !blast.isHeal() && blast.getKiType().name().equals("GIANT_BALL") && (blast.getKiRenderType() == 2 || blast.getKiRenderType() == 5 || blast.getKiRenderType() == 6); }
}
