// Stand-in for the host mod's ClientWorldBossState: only the local player's casting flag the mod reads.
package com.dragonminez.client.systems.worldboss;

public final class ClientWorldBossState {
    private ClientWorldBossState() {}

    public static final class Player {
        private static boolean casting;

        private Player() {}

        public static boolean isCasting() {
            return casting;
        }
    }
}
