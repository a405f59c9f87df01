// Stand-in for Minecraft's MinecraftServer: holds the levels by dimension, the player list and the tick count.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private int tickCount;

    public MinecraftServer() {
    }

    // Called by the ServerLevel constructor.
    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    // Adds the player to the player list and to the level it was made in (posting the join event).
    public void addPlayer(ServerPlayer player) {
        playerList.add(player);
        player.m_284548_().m_7967_(player);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return List.copyOf(levels.values());
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public int m_129921_() {
        return tickCount;
    }

    // One server tick: the tick count and every level's game time advance by one.
    public void tick() {
        tickCount++;
        for (ServerLevel level : m_129785_()) level.tick();
    }

    // The stand-in runs everything on the calling thread, so tasks run at once.
    public void execute(Runnable task) {
        task.run();
    }
}
