/*
 * Immutable record of who released an attack and with which technique, plus the damage, ki stat,
 * charge, cost, radius and tick captured at release.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.Objects;
import java.util.UUID;

/** Attribution facts captured when an attack entity is released. */
public record AttackContribution(
        UUID playerId,
        UUID attackId,
        String techniqueId,
        String techniqueType,
        double originalDamage,
        double kiDamageStat,
        double chargePercent,
        double kiCost,
        double beamRadius,
        long joinedTick) {
    /**
     * Rejects null IDs and any NaN, infinite or negative value among the five doubles; zero is
     * allowed, and joinedTick is not checked.
     */
    public AttackContribution {
        Objects.requireNonNull(playerId);
        Objects.requireNonNull(attackId);
        Objects.requireNonNull(techniqueId);
        Objects.requireNonNull(techniqueType);
        if (!Double.isFinite(originalDamage) || originalDamage < 0D
                || !Double.isFinite(kiDamageStat) || kiDamageStat < 0D
                || !Double.isFinite(chargePercent) || chargePercent < 0D
                || !Double.isFinite(kiCost) || kiCost < 0D
                || !Double.isFinite(beamRadius) || beamRadius < 0D) {
            throw new IllegalArgumentException("Contribution values must be finite and non-negative");
        }
    }
}
