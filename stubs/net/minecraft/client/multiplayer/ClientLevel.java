// Stand-in for Minecraft's ClientLevel: a client-side Level that lists its entities for rendering and records the
// sounds played locally.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<SoundEvent> localSounds = new ArrayList<>();

    public ClientLevel() {
        super(Level.f_46428_, true);
    }

    public Iterable<Entity> m_104735_() {
        return List.copyOf(entities.values());
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                        boolean distanceDelay) {
        localSounds.add(sound);
    }

    public List<SoundEvent> localSounds() {
        return List.copyOf(localSounds);
    }
}
