// Stand-in for the host mod's TargetHelper: who counts as friendly (the same player or the same party) and what a hit lands on.
package com.dragonminez.common.combat.logic.player;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class TargetHelper {
    public enum Relation { FRIENDLY, HOSTILE }

    private static final Map<UUID, String> PARTIES = new HashMap<>();

    private TargetHelper() {
    }

    public static void setParty(Player player, String party) {
        if (party == null) PARTIES.remove(player.m_20148_());
        else PARTIES.put(player.m_20148_(), party);
    }

    public static Relation getRelation(Entity first, Entity second) {
        if (first == second) return Relation.FRIENDLY;
        String party = PARTIES.get(first.m_20148_());
        return party != null && Objects.equals(party, PARTIES.get(second.m_20148_())) ? Relation.FRIENDLY : Relation.HOSTILE;
    }

    public static boolean areFriendlyPlayers(Player first, Player second) {
        return getRelation(first, second) == Relation.FRIENDLY;
    }

    // The entity a hit on this one counts for; the stand-in world has no multipart entities.
    public static Entity resolveHittable(Entity entity) {
        return entity;
    }
}
