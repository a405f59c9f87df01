// Stand-in for the host mod's sound registry: the host sounds this mod looks up by id, registered in Forge's sound registry.
package com.dragonminez.common.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.ForgeRegistries;

public final class MainSounds {
    public static final SoundEvent KI_EXPLOSION_IMPACT = register("ki_explosion_impact");

    private MainSounds() {
    }

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("dragonminez", name);
        SoundEvent sound = new SoundEvent(id);
        ForgeRegistries.SOUND_EVENTS.register(id, sound);
        return sound;
    }
}
