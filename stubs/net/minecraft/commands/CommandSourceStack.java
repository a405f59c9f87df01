// Stand-in for Minecraft's CommandSourceStack: the player who runs a command, who gets the replies.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerPlayer player;

    // A player's source: level, position and permission are the player's.
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
    }

    public boolean m_6761_(int level) {
        return player.m_20310_(level);
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        return player;
    }

    public ServerLevel m_81372_() {
        return player.m_284548_();
    }

    public Vec3 m_81371_() {
        return player.m_20182_();
    }

    public MinecraftServer m_81377_() {
        return m_81372_().m_7654_();
    }

    // The player gets the text as a system message (printed as "[name] text").
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        player.m_213846_(message.get());
    }

    public void m_81352_(Component message) {
        player.m_213846_(message);
    }
}
