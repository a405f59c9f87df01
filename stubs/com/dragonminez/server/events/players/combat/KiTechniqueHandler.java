// Stand-in for the host mod's KiTechniqueHandler: the special techniques' handlers this mod names.
package com.dragonminez.server.events.players.combat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import net.minecraft.server.level.ServerPlayer;

public final class KiTechniqueHandler {
    private KiTechniqueHandler() {
    }

    public static final class EmperorDeathBeam {
        private EmperorDeathBeam() {
        }

        public static boolean is(String techniqueId) {
            return "emperor_death_beam".equals(techniqueId);
        }
    }

    public static final class HeatDome {
        private HeatDome() {
        }

        public static boolean is(String techniqueId) {
            return "heat_dome".equals(techniqueId);
        }
    }

    // The Neo Tri-Beam follow-up chain: up to 3 shots, each opening a window until expiresTick.
    public static final class TriBeam {
        private static final Map<UUID, FollowUp> FOLLOW_UPS = new HashMap<>();

        private TriBeam() {
        }

        public static void onNeoFired(ServerPlayer player, KiBlastEntity payload, int life) {
            FollowUp followUp = FOLLOW_UPS.computeIfAbsent(player.m_20148_(), id -> new FollowUp());
            followUp.shotsFired++;
            if (followUp.shotsFired >= 3) {
                close(player);
                return;
            }
            followUp.expiresTick = player.f_8924_.m_129921_() + life;
        }

        public static void close(ServerPlayer player) {
            FOLLOW_UPS.remove(player.m_20148_());
        }

        private static final class FollowUp {
            private int shotsFired;
            private int expiresTick;
        }
    }
}
