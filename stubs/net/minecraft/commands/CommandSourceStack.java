// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player, or the server console), with its replies.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final List<String> replies = new ArrayList<>();
    private final List<String> failures = new ArrayList<>();

    // A player's source: level, position and permission are the player's.
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
        this.level = null;
        this.position = null;
        this.permissionLevel = 0;
    }

    // A console-like source at a position in a level, with a fixed permission level.
    public CommandSourceStack(ServerLevel level, Vec3 position, int permissionLevel) {
        this.player = null;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return player != null ? player.m_20310_(level) : permissionLevel >= level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new SimpleCommandExceptionType(Component.m_237113_("A player is required to run this command here")).create();
        }
        return player;
    }

    public ServerLevel m_81372_() {
        return player != null ? player.m_284548_() : level;
    }

    public Vec3 m_81371_() {
        return player != null ? player.m_20182_() : position;
    }

    public MinecraftServer m_81377_() {
        return m_81372_().m_7654_();
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        reply(message.get(), false);
    }

    public void m_81352_(Component message) {
        reply(message, true);
    }

    // Every reply in order, successes and failures.
    public List<String> replies() {
        return Collections.unmodifiableList(replies);
    }

    public List<String> failures() {
        return Collections.unmodifiableList(failures);
    }

    // A player gets the text as a system message (printed as "[name] text"); the console prints it.
    private void reply(Component message, boolean failure) {
        String text = message.getString();
        replies.add(text);
        if (failure) failures.add(text);
        if (player != null) player.m_213846_(message);
        else System.out.println(text);
    }
}
