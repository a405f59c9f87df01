/*
 * Tracks running clash sessions and indexes each by the players and attacks in it, so any player
 * or attack belongs to at most one registered session. start and join check both indexes before
 * handing off to ClashSession, and add index entries only after the session accepts. removePlayer
 * and finish drop those entries again. Sessions keep insertion order, so sessions() lists them in
 * start order.
 */
package de.sylaria.dmzbetterkiattacks.team;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public final class ClashRegistry {

    private final Map<UUID, ClashSession> sessions = new LinkedHashMap<>();
    private final Map<UUID, UUID> byPlayer = new HashMap<>();
    private final Map<UUID, UUID> byAttack = new HashMap<>();

    public Optional<ClashSession> start(long tick, int maxParticipants,
            AttackContribution source, AttackContribution target) {
        if (occupied(source) || occupied(target)) {
            return Optional.empty();
        }
        // The session is built before it is stored, so a rejected join, such as source and target
        // sharing a player, leaves nothing in the registry.
        ClashSession session = new ClashSession(tick, maxParticipants);
        if (!session.join(ClashSession.Side.A, source)
                || !session.join(ClashSession.Side.B, target)) {
            return Optional.empty();
        }
        sessions.put(session.id(), session);
        index(session, source);
        index(session, target);
        return Optional.of(session);
    }

    public boolean join(UUID sessionId, ClashSession.Side side,
            AttackContribution participant) {
        ClashSession session = sessions.get(sessionId);
        if (session == null || occupied(participant)
                || !session.join(side, participant)) {
            return false;
        }
        index(session, participant);
        return true;
    }

    private boolean occupied(AttackContribution participant) {
        return byPlayer.containsKey(participant.playerId())
                || byAttack.containsKey(participant.attackId());
    }

    private void index(ClashSession session, AttackContribution participant) {
        byPlayer.put(participant.playerId(), session.id());
        byAttack.put(participant.attackId(), session.id());
    }

    public Optional<ClashSession> forPlayer(UUID player) {
        // A player or attack with no index entry looks up a null key, which finds no session and
        // gives an empty Optional.
        return Optional.ofNullable(sessions.get(byPlayer.get(player)));
    }

    public Optional<ClashSession> forAttack(UUID attack) {
        return Optional.ofNullable(sessions.get(byAttack.get(attack)));
    }

    /**
     * Finds the session through the player index, then the player's contribution, so its attack
     * entry can be dropped too before the session removes the player. The session itself stays
     * registered.
     */
    public boolean removePlayer(UUID player) {
        ClashSession session = forPlayer(player).orElse(null);
        if (session == null) {
            return false;
        }
        for (ClashSession.Side side : ClashSession.Side.values()) {
            for (AttackContribution participant
                    : session.side(side).participants()) {
                if (participant.playerId().equals(player)) {
                    byAttack.remove(participant.attackId());
                    byPlayer.remove(player);
                    return session.remove(player);
                }
            }
        }
        return false;
    }

    public Optional<ClashSession> finish(UUID sessionId) {
        ClashSession session = sessions.remove(sessionId);
        if (session == null) {
            return Optional.empty();
        }
        for (ClashSession.Side side : ClashSession.Side.values()) {
            for (AttackContribution participant
                    : session.side(side).participants()) {
                // The two-argument remove deletes an entry only while it still points at this
                // session.
                byPlayer.remove(participant.playerId(), sessionId);
                byAttack.remove(participant.attackId(), sessionId);
            }
        }
        return Optional.of(session);
    }

    public List<ClashSession> sessions() {
        return List.copyOf(sessions.values());
    }
}
