// Stand-in for Forge's ForgeRegistries: the registries this mod names.
package net.minecraftforge.registries;

import com.dragonminez.common.init.MainEntities;
import com.dragonminez.common.init.MainSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = new ForgeRegistry<>();
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = new ForgeRegistry<>();
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = new ForgeRegistry<>();

    // Vanilla (Blocks) and the host mod (MainEntities, MainSounds) have registered their objects before
    // any mod looks one up: reading a field of each makes it register.
    static {
        loaded(Blocks.f_50016_, MainEntities.MASTER_TIEN, MainSounds.KI_EXPLOSION_IMPACT);
    }

    private static void loaded(Object... registered) {
    }
}
