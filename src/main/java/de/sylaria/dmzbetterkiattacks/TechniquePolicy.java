/*
 * Classifies techniques as ordinary damaging ki attacks. A technique qualifies only if it is not
 * flagged as a donation, is KiAttackData with effective utility DAMAGE, and its id avoids every
 * excluded name. charging() applies the same test to the technique currently being charged.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.TechniqueData;

import de.sylaria.dmzbetterkiattacks.donation.DonationTechnique;

import java.util.Locale;
import java.util.Set;

/** Decides which techniques count as ordinary damaging ki attacks; donations and special attacks are excluded. */
public final class TechniquePolicy {
    public static boolean normal(TechniqueData t) {
        if (t instanceof DonationTechnique d && d.betterki$donation()) return false;
        if (!(t instanceof KiAttackData k) || k.getEffectiveUtility() != KiAttackData.Utility.DAMAGE) return false;
        // Locale.ROOT keeps the lowercase check independent of server locale. The substrings
        // exclude any id containing them, while set entries must match exactly, so "sokidan_x"
        // still passes.
        String id = k.getId().toLowerCase(Locale.ROOT);
        return !id.contains("hakai") && !id.contains("spiritbomb") && !id.contains("genkidama")
                && !Set.of("fake_moon", "sokidan", "soul_punisher").contains(id);
    }
    public static boolean charging(StatsData d) {
        // A null technique yields false, because it fails both instanceof tests.
        return normal(d.getTechniques().getUnlockedTechniques().get(d.getTechniques().getChargingTechniqueId()));
    }
}
