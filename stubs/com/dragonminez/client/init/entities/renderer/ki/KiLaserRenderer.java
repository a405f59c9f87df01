// Stand-in for the host mod's KiLaserRenderer: the laser renderer the mod's mixins target; the host's drawing is not rebuilt.
package com.dragonminez.client.init.entities.renderer.ki;

import com.dragonminez.common.init.entities.ki.KiLaserEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class KiLaserRenderer extends EntityRenderer<KiLaserEntity> {
    public KiLaserRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public void render(KiLaserEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}
}
