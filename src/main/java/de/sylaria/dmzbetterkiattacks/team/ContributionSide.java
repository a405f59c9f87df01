/*
 * Holds one side of a clash: its participants in join order, the summed base damage and ki stat, a
 * shared reinforcement bonus, per-player live strength factors and the set of exhausted players.
 * Joining or leaving recomputes the sums. reinforce grows the bonus from the current base damage,
 * and power combines base, bonus and live factors into the strength a clash compares.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

public final class ContributionSide {

    /**
     * Keyed by player and kept in insertion order, so lead returns the earliest participant still
     * present.
     */
    private final LinkedHashMap<UUID, AttackContribution> participants =
            new LinkedHashMap<>();
    private final Set<UUID> exhausted = new HashSet<>();
    private final Map<UUID, Double> liveFactors = new HashMap<>();
    private final int limit;
    private double baseDamage;
    private double kiStat;
    private double bonus;

    public ContributionSide(int limit) {
        if (limit < 1 || limit > 10) {
            throw new IllegalArgumentException(
                    "Participant limit must be 1..10");
        }
        this.limit = limit;
    }

    public boolean join(AttackContribution contribution) {
        // Rejects a full side, a second entry for the same player, and an attack already used on
        // this side.
        if (participants.size() >= limit
                || participants.containsKey(contribution.playerId())
                || participants.values().stream().anyMatch(existing ->
                existing.attackId().equals(contribution.attackId()))) {
            return false;
        }
        participants.put(contribution.playerId(), contribution);
        recompute();
        return true;
    }

    public boolean remove(UUID playerId) {
        if (participants.remove(playerId) == null) {
            return false;
        }
        liveFactors.remove(playerId);
        exhausted.remove(playerId);
        recompute();
        return true;
    }

    private void recompute() {
        baseDamage = 0.0D;
        kiStat = 0.0D;
        for (AttackContribution contribution : participants.values()) {
            baseDamage = PowerMath.add(baseDamage,
                    contribution.originalDamage());
            kiStat = PowerMath.add(kiStat,
                    contribution.kiDamageStat());
        }
        // The bonus is kept while anyone remains and is reset only once the side is empty.
        if (participants.isEmpty()) {
            bonus = 0.0D;
        }
    }

    public double reinforce(UUID playerId, double percent,
            double exhaustPercent) {
        if (!participants.containsKey(playerId)
                || !Double.isFinite(percent)
                || percent < 0.0D) {
            return 0.0D;
        }
        // Each reinforcement adds a percentage of the current base damage; base 200 and 10 percent
        // add 20.
        double addition = baseDamage * (percent / 100.0D);
        if (!Double.isFinite(addition)) {
            addition = Double.MAX_VALUE;
        }
        bonus = PowerMath.add(bonus, addition);
        // Once the total bonus reaches the exhaust share of base damage, every current participant
        // is marked exhausted. For example, base 200, bonus 60 and exhaust 25 give 0.3 >= 0.25.
        if (baseDamage > 0.0D && Double.isFinite(exhaustPercent)
                && exhaustPercent >= 0.0D
                && bonus / baseDamage >= exhaustPercent / 100.0D) {
            exhausted.addAll(participants.keySet());
        }
        return addition;
    }

    public Optional<AttackContribution> lead() {
        return participants.values().stream().findFirst();
    }

    public Collection<AttackContribution> participants() {
        return Collections.unmodifiableCollection(participants.values());
    }

    public Set<UUID> exhaustedParticipants() {
        return Set.copyOf(exhausted);
    }

    public double baseDamage() {
        return baseDamage;
    }

    public double kiDamageStat() {
        return kiStat;
    }

    public double bonus() {
        return bonus;
    }

    public void liveFactor(UUID playerId, double factor) {
        if (!participants.containsKey(playerId)) {
            return;
        }
        if (!Double.isFinite(factor) || factor < 1.0D) {
            throw new IllegalArgumentException("Invalid live strength");
        }
        // A factor of exactly 1 is stored as no entry, so power falls back to the unscaled sum
        // once every factor is back to 1.
        if (factor == 1.0D) {
            liveFactors.remove(playerId);
        } else {
            liveFactors.put(playerId, factor);
        }
    }

    public double unscaledPower() {
        return PowerMath.add(baseDamage, bonus);
    }

    public double power() {
        if (liveFactors.isEmpty() || baseDamage <= 0.0D) {
            return unscaledPower();
        }
        // Scales each participant's damage by its live factor, then applies the bonus at the same
        // ratio it has to the raw base. Damages 100 and 100, with factor 1.5 on one and a bonus of
        // 40, give 250 × 1.2 = 300.
        double effectiveBase = 0.0D;
        for (AttackContribution contribution
                : participants.values()) {
            effectiveBase = PowerMath.add(effectiveBase,
                    Math.min(Double.MAX_VALUE,
                            contribution.originalDamage()
                                    * liveFactors.getOrDefault(
                                            contribution.playerId(), 1.0D)));
        }
        return Math.min(Double.MAX_VALUE, effectiveBase
                * (1.0D + bonus / baseDamage));
    }

    public int size() {
        return participants.size();
    }
}
