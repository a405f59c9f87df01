/*
 * Holds a cooperative group of KiBlastEntity omegas on top of NativeCooperativeGroup, sized by
 * MERGE_PARTICIPANTS. supports admits an attack only if it is clash-eligible and keeps the summed
 * damage within MERGE_MAX_DAMAGE, and it records the attack's pre-merge final size. applySize
 * later combines those recorded sizes into the lead's final size. Positioning follows the base
 * rule until established() is called and then follows the lead itself. validate makes members
 * leave when their owner lacks stats or energy, or when an unlocked attack has reached its maximum
 * life.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

/** Cooperative group that fuses compatible omegas of different players into one. */
public final class CooperativeOmegaGroup extends NativeCooperativeGroup<KiBlastEntity> {
    /**
     * Pre-merge final size for each attack UUID, filled in by supports and read by applySize and
     * originalFinalSize.
     */
    private final Map<UUID, Float> finalSizes = new HashMap<>();
    private boolean established;

    public CooperativeOmegaGroup() { super(OmegaConfig.MERGE_PARTICIPANTS.get()); }

    @Override
    protected boolean supports(final KiBlastEntity attack) {
        if (!OmegaAttack.clashEligible(attack)
                || model().damage() + AttackIndex.contribution(attack).orElseThrow().originalDamage()
                > OmegaConfig.MERGE_MAX_DAMAGE.get()) return false;
        finalSizes.put(attack.m_20148_(), OmegaAttack.finalSize(attack));
        return true;
    }

    @Override
    protected double radius(final float sourceSize) { return sourceSize / 2F; }

    @Override
    protected double combinedSize() { return OmegaAttack.SMALL; }

    @Override
    protected Vec3 groupPosition(final KiBlastEntity lead) {
        return established ? lead.m_20182_() : super.groupPosition(lead);
    }

    @Override
    protected void applySize(final KiBlastEntity lead, final float ignored) {
        final double exponent = OmegaConfig.MERGE_EXPONENT.get();
        double volumeSum = 0D;
        for (final KiBlastEntity attack : attacks())
            volumeSum += Math.pow(finalSizes.getOrDefault(attack.m_20148_(), OmegaAttack.SMALL), exponent);
        // Sizes combine as a power sum followed by a root. With exponent 3 and two members of
        // final size 2, the sum is 8 + 8 = 16 and the lead gets 16^(1/3), about 2.52. Members
        // without a recorded size count as SMALL.
        OmegaAttack.finalSize(lead, (float) Math.pow(volumeSum, 1D / exponent));
        // A thrown omega that is still in its small phase keeps the small size.
        if (!lead.isClashLocked() && OmegaAttack.phase(lead) == OmegaState.THROWN_SMALL)
            lead.setSize(OmegaAttack.SMALL);
    }

    public void established() { established = true; }

    /**
     * Falls back to the attack's current final size when supports never recorded one for it.
     */
    public float originalFinalSize(final KiBlastEntity attack) {
        return finalSizes.getOrDefault(attack.m_20148_(), OmegaAttack.finalSize(attack));
    }

    public void follow(final KiBlastEntity member) {
        final KiBlastEntity lead = lead().orElse(null);
        if (lead == null || lead == member) return;
        member.m_146884_(lead.m_20182_());
        member.m_20256_(lead.m_20184_());
    }

    @Override
    protected void transferLead(final KiBlastEntity previous, final KiBlastEntity next) {
        next.m_146884_(previous.m_20182_());
        next.m_20256_(previous.m_20184_());
        next.m_146922_(previous.m_146908_());
        next.m_146926_(previous.m_146909_());
        OmegaAttack.transferState(previous, next);
    }

    @Override
    public void validate() {
        // Iterates over a copy because leave changes the member list. Attacks without an owner are
        // skipped, and each leave is keyed by the owner's UUID, not the attack's.
        for (final KiBlastEntity attack : List.copyOf(attacks())) {
            if (attack.m_19749_() == null) continue;
            final StatsData stats = StatsProvider.get(StatsCapability.INSTANCE, attack.m_19749_()).orElse(null);
            if (stats == null || stats.getResources().getCurrentEnergy() <= 0F
                    || (!attack.isClashLocked() && attack.f_19797_ >= attack.getMaxLife()))
                leave(attack.m_19749_().m_20148_());
        }
        super.validate();
    }

    @Override public void split() { throw new UnsupportedOperationException("Omega has explicit participant leave"); }
}
