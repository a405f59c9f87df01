/*
 * Narrows the cooperative group to KiBlastEntity balls and keeps moving members together: joiners
 * must pass the render-type, detonation, targeting and ordinaryBall checks in supports, and the
 * group position is simply the lead's m_20182_ rather than an averaged origin. Members move along
 * with the lead through follow, and the whole-group split is refused, so members can only go one
 * at a time through leave.
 */
package de.sylaria.dmzbetterkiattacks.team;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import de.sylaria.dmzbetterkiattacks.clash.NativeAttackHooks;

import net.minecraft.world.phys.Vec3;

public final class NativeCooperativeBallGroup extends NativeCooperativeGroup<KiBlastEntity> {
    public NativeCooperativeBallGroup(int maximum) {
        super(maximum);
    }

    @Override
    protected boolean supports(KiBlastEntity attack) {
        // The && pair binds first, so a render type of 0 to 2 or a giantFlight ball qualifies, and
        // the remaining three checks apply to both cases.
        return (attack.getKiRenderType() >= 0 && attack.getKiRenderType() <= 2 || NativeAttackHooks.giantFlight(attack))
                && !((NativeBallLifecycle) attack).betterki$detonating() && ((CooperativeHitHistory) attack).betterki$ordinaryTargeting()
                && NativeAttackHooks.ordinaryBall(attack);
    }

    @Override
    protected double radius(float size) {
        // Half the size: a ball of size 4 gives a radius of 2.
        return size * 0.5;
    }

    @Override
    protected Vec3 groupPosition(KiBlastEntity lead) {
        return lead.m_20182_();
    }

    @Override
    protected void applySize(KiBlastEntity lead, float size) {
        // Reads m_20182_ before setSize and hands it back to m_146884_ afterwards, so any change
        // setSize makes to that value is undone.
        Vec3 origin = lead.m_20182_();
        lead.setSize(size);
        lead.m_146884_(origin);
    }

    @Override
    protected void transferLead(KiBlastEntity source, KiBlastEntity target) {
        target.m_146884_(source.m_20182_());
        target.m_20256_(source.m_20184_());
        target.m_146922_(source.m_146908_());
        target.m_146926_(source.m_146909_());
    }

    /**
     * Copies the lead's m_20182_ and m_20184_ onto another member; does nothing when there is no
     * lead or the attack is the lead.
     */
    public void follow(KiBlastEntity attack) {
        KiBlastEntity lead = lead().orElse(null);
        if (lead != null && lead != attack) {
            attack.m_146884_(lead.m_20182_());
            attack.m_20256_(lead.m_20184_());
        }
    }

    @Override
    public void split() {
        throw new UnsupportedOperationException("Moving groups use explicit participant leave");
    }
}
