/*
 * Cooperative group of ki projectiles that follow a lead. Remembered per-projectile sizes let an
 * Omega blast lead recompute its final size as a config-weighted merge, while other leads are
 * resized in place. When the lead changes, the successor takes position, clash direction and hit
 * history, plus Omega state or beam length. validate removes owners who died, were removed,
 * changed level, ran out of energy, or whose non-lead blast aged out, then runs the base
 * validation. Splitting always throws.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.dragonminez.common.init.entities.ki.KiWaveEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.omega.OmegaAttack;
import de.sylaria.dmzbetterkiattacks.omega.OmegaConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class VictoryCooperativeGroup extends NativeCooperativeGroup<AbstractKiProjectile> {
    /**
     * Size per attack UUID, written by remember. applySize reads it for every current attack, so
     * each member must be remembered before an Omega merge.
     */
    private final Map<UUID, Float> sizes = new HashMap<>();

    VictoryCooperativeGroup(int maximum) {
        super(maximum);
    }

    void remember(AbstractKiProjectile attack, float originalSize, boolean originalOmega) {
        // If the attack was not originally Omega but is Omega now, its current Omega final size is
        // stored instead of originalSize.
        sizes.put(attack.m_20148_(), !originalOmega && attack instanceof KiBlastEntity blast && OmegaAttack.is(blast)
                ? OmegaAttack.finalSize(blast)
                : originalSize);
    }

    @Override
    protected boolean supports(AbstractKiProjectile attack) {
        return false;
    }

    @Override
    protected double radius(float size) {
        return size;
    }

    @Override
    protected Vec3 groupPosition(AbstractKiProjectile lead) {
        return lead.m_20182_();
    }

    @Override
    protected void applySize(AbstractKiProjectile lead, float size) {
        if (lead instanceof KiBlastEntity blast && OmegaAttack.is(blast)) {
            // Omega leads merge remembered sizes as (sum of size^e)^(1/e), ignoring the size
            // argument. With e=3, sizes 2 and 2 give 16^(1/3), about 2.52.
            double exponent = OmegaConfig.MERGE_EXPONENT.get();
            double volume = 0;
            for (AbstractKiProjectile attack : attacks()) {
                volume += Math.pow(sizes.get(attack.m_20148_()), exponent);
            }
            OmegaAttack.finalSize(blast, (float) Math.pow(volume, 1 / exponent));
        } else {
            // The position is read before setSize and re-applied afterwards, so the lead keeps its
            // pre-resize position.
            Vec3 position = lead.m_20182_();
            lead.setSize(size);
            lead.m_146884_(position);
        }
    }
    /**
     * Copies the lead's position and velocity onto a member; a missing lead or the lead itself is
     * left untouched.
     */
    public void follow(AbstractKiProjectile member) {
        AbstractKiProjectile lead = lead().orElse(null);
        if (lead == null || lead == member) return;
        member.m_146884_(lead.m_20182_());
        member.m_20256_(lead.m_20184_());
    }

    @Override
    protected void transferLead(AbstractKiProjectile previous, AbstractKiProjectile next) {
        // Carrying over the hit history keeps targets the previous lead already hit recorded on
        // the new lead.
        next.m_146884_(previous.m_20182_());
        ((CooperativeWaveState) next).betterki$direction(previous.getClashYaw(), previous.getClashPitch());
        ((CooperativeHitHistory) next).betterki$hitHistory().addAll(((CooperativeHitHistory) previous).betterki$hitHistory());
        // Omega to Omega passes the Omega state across. A new Omega lead that replaces a non-Omega
        // lead is unsuppressed and marked as having won the clash. Waves and lasers inherit the
        // beam length.
        if (previous instanceof KiBlastEntity oldBlast && next instanceof KiBlastEntity newBlast
                && OmegaAttack.is(oldBlast) && OmegaAttack.is(newBlast)) {
            OmegaAttack.transferState(oldBlast, newBlast);
        } else if (next instanceof KiBlastEntity newBlast && OmegaAttack.is(newBlast)) {
            ((CooperativeWaveState) next).betterki$suppressed(false);
            OmegaAttack.clashWon(newBlast);
        } else if (next instanceof KiWaveEntity || next instanceof KiLaserEntity) {
            ((CooperativeWaveState) next).betterki$length(previous.getClashBeamLength());
        }
    }

    @Override
    public void validate() {
        // Iterates a copy because leave can change the membership during the loop.
        for (AbstractKiProjectile attack : List.copyOf(attacks())) {
            if (attack.m_19749_() == null) continue;
            Entity owner = attack.m_19749_();
            StatsData data = StatsProvider.get(StatsCapability.INSTANCE, owner).orElse(null);
            // Non-lead waves and lasers in manual phase 0 are drained on every validation pass.
            if (attack != lead().orElse(null) && (attack instanceof KiWaveEntity || attack instanceof KiLaserEntity)
                    && attack instanceof NativeManualState state && state.betterki$manualPhase() == 0) state.betterki$drainNative();
            // An owner without stats counts as having no energy. Removal goes by the owner's UUID,
            // not by the attack.
            if (!owner.m_6084_() || owner.m_213877_() || owner.m_9236_() != attack.m_9236_() ||
                    (data == null || data.getResources().getCurrentEnergy() <= 0.0F) ||
                    (attack instanceof KiBlastEntity &&
                            attack != lead().orElse(null) && attack.f_19797_ >= attack.getMaxLife())) {
                leave(owner.m_20148_());
            }
        }
        super.validate();
    }

    @Override
    public void split() {
        // Members exit only one owner at a time through leave in validate.
        throw new UnsupportedOperationException("Victory support uses participant leave");
    }
}
