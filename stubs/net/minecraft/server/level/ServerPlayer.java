// Stand-in for Minecraft's ServerPlayer: a player on the server with its server, connection, latency and disconnect flag.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public int f_8943_;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public boolean m_9232_() {
        return disconnected;
    }

    /**
     * Minecraft's ServerPlayer has no such setter; there the flag is set when the player
     * disconnects.
     */
    public void setDisconnected(boolean disconnected) {
        this.disconnected = disconnected;
    }
}
