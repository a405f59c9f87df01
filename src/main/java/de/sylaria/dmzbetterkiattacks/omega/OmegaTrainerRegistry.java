/*
 * Declares the trainer entity types in a DeferredRegister and supplies their attribute sets on the
 * mod bus. BROLY always exists. LEGACY_TIEN is registered only outside the modern generation and
 * is null otherwise, so every reader must check it for null.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class OmegaTrainerRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dmzbetterkiattacks");
    /**
     * The builder supplier runs only when the DeferredRegister fills the entity registry, not when
     * the class loads.
     */
    public static final RegistryObject<EntityType<BrolyTrainer>> BROLY = ENTITIES.register("broly_trainer",
            () -> EntityType.Builder.m_20704_(BrolyTrainer::new, MobCategory.MISC).m_20699_(.8F, 2.2F).m_20702_(10).m_20712_("dmzbetterkiattacks:broly_trainer"));
    // The Tien trainer only exists for the legacy DMZ generation
    public static final RegistryObject<EntityType<LegacyTienTrainer>> LEGACY_TIEN = DmzGeneration.modern() ? null : ENTITIES.register("tien_trainer",
            () -> EntityType.Builder.m_20704_(LegacyTienTrainer::new, MobCategory.MISC).m_20699_(.6F, 1.8F).m_20702_(10).m_20712_("dmzbetterkiattacks:tien_trainer"));

    private OmegaTrainerRegistry() {
    }

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent e) {
        // Each registered living type gets its attributes here. The Tien entry is added only when
        // that type was registered, mirroring the null check in the field.
        e.put(BROLY.get(), BrolyTrainer.createAttributes().m_22265_());
        if (LEGACY_TIEN != null) e.put(LEGACY_TIEN.get(), LegacyTienTrainer.createAttributes().m_22265_());
    }
}
