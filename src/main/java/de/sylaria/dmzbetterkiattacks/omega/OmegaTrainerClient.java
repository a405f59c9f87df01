/*
 * Registers GeckoLib renderers for the two trainer entity types, on the client mod bus only. Each
 * renderer uses an anonymous GeoModel that points at DragonMineZ model, texture and animation
 * resources. Both trainers share the same base animation file.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class OmegaTrainerClient {
    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers e) {
        // LEGACY_TIEN is null on the modern generation, so its renderer is skipped there. Calling
        // get on the null field would throw a NullPointerException.
        if (OmegaTrainerRegistry.LEGACY_TIEN != null) {
            e.registerEntityRenderer(OmegaTrainerRegistry.LEGACY_TIEN.get(), c -> new GeoEntityRenderer<>(c, new GeoModel<LegacyTienTrainer>() {
                @Override
                public ResourceLocation getModelResource(LegacyTienTrainer o) {
                    // The Tien trainer reuses the Goku geometry and takes its look from the Tien
                    // texture.
                    return new ResourceLocation("dragonminez", "geo/entity/sagas/saga_goku.geo.json");
                }

                @Override
                public ResourceLocation getTextureResource(LegacyTienTrainer o) {
                    return new ResourceLocation("dragonminez", "textures/entity/sagas/saga_tien_early.png");
                }

                @Override
                public ResourceLocation getAnimationResource(LegacyTienTrainer o) {
                    return new ResourceLocation("dragonminez", "animations/entity/sagas/saga_base.animation.json");
                }
            }));
        }
        // The Broly renderer is registered unconditionally, matching the BROLY entity type, which
        // always exists.
        e.registerEntityRenderer(OmegaTrainerRegistry.BROLY.get(), c -> new GeoEntityRenderer<>(c, new GeoModel<BrolyTrainer>() {
            @Override
            public ResourceLocation getModelResource(BrolyTrainer o) {
                return new ResourceLocation("dragonminez", "geo/entity/sagas/saga_broly_base.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(BrolyTrainer o) {
                return new ResourceLocation("dragonminez", "textures/entity/sagas/saga_broly_base.png");
            }

            @Override
            public ResourceLocation getAnimationResource(BrolyTrainer o) {
                return new ResourceLocation("dragonminez", "animations/entity/sagas/saga_base.animation.json");
            }
        }));
    }
}
