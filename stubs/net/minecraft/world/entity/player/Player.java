// Stand-in for Minecraft's Player: a named living entity with permission level, creative flag and chat messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    public static final EntityType<Player> TYPE =
            EntityType.Builder.<Player>m_20704_((type, level) -> null, MobCategory.MISC).m_20699_(0.6F, 1.8F).m_20712_("minecraft:player");
    private static final int KEPT_MESSAGES = 100;

    private final String name;
    private final List<String> messages = new ArrayList<>();
    private int permissionLevel;
    private boolean creative;

    public Player(Level level, String name) {
        super(TYPE, level);
        this.name = name;
        m_21051_(Attributes.f_22279_).setBaseValue(0.1D);
    }

    public String name() {
        return name;
    }

    // Prints the resolved text as "[name] text" and keeps it for tests.
    public void m_213846_(Component message) {
        String text = message.getString();
        System.out.println("[" + name + "] " + text);
        messages.add(text);
        // Only the newest 100 messages are kept, and the oldest is dropped first.
        if (messages.size() > KEPT_MESSAGES) messages.remove(0);
    }

    public List<String> messages() {
        return messages;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    /**
     * Always false here, as nothing sets the creative flag.
     */
    public boolean m_7500_() {
        return creative;
    }
}
