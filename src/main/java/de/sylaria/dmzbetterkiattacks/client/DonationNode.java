/*
 * Builds the radial-menu entry that shows Full Ki Donation as ON or OFF and flips it. Nothing is
 * stored here: each call reads the state through FullKiDonation from the selected technique. A
 * press sends the opposite state through DonationNetwork.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.dragonminez.client.gui.radial.AbstractRadialNode;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;

import de.sylaria.dmzbetterkiattacks.donation.DonationConfig;
import de.sylaria.dmzbetterkiattacks.donation.DonationNetwork;
import de.sylaria.dmzbetterkiattacks.donation.FullKiDonation;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Radial-menu toggle for Full Ki Donation. Enabled only when a small-ball damage attack is selected and not currently charging.
 */
public final class DonationNode extends AbstractRadialNode {
    public Component label(StatsData stats) {
        return Component.m_237113_("Full Ki Donation: " + (active(stats) ? "ON" : "OFF"));
    }
    public String faceText(StatsData stats) { return active(stats) ? "ON" : "OFF"; }
    public ResourceLocation icon(StatsData stats) { return null; }
    /**
     * The state belongs to whichever technique is selected now, so switching techniques can change
     * ON/OFF with no press.
     */
    public boolean active(StatsData stats) { return FullKiDonation.is(stats.getTechniques().getSelectedTechnique()); }
    public boolean interactive(StatsData stats) {
        // The pattern binds attack only when the selected technique is a KiAttackData, so the type
        // and utility checks never see any other kind of technique.
        return DonationConfig.ENABLED.get() && !stats.getTechniques().isTechniqueCharging()
                && stats.getTechniques().getSelectedTechnique() instanceof KiAttackData attack
                && attack.getKiType() == KiAttackData.KiType.SMALL_BALL
                && attack.getEffectiveUtility() == KiAttackData.Utility.DAMAGE;
    }
    /**
     * Active is tested first, so an ON entry stays green even when it is blocked, for example
     * while charging. Otherwise white means the entry can be pressed and grey means it cannot.
     */
    public int labelColor(StatsData stats) { return active(stats) ? 0x2BFF00 : (interactive(stats) ? 0xFFFFFF : 0x888888); }

    @Override
    public void onSelect(StatsData stats) {
        // The guard repeats the interactive check, so a press on a grey entry sends nothing and
        // plays no click.
        if (!interactive(stats)) return;
        DonationNetwork.select(!active(stats));
        playClick();
    }
}
