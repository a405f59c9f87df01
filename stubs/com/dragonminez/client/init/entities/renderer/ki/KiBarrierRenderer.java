// Stand-in for the host mod's KiBarrierRenderer: the shield barrier renderer the mod's mixins target; the host's drawing is not rebuilt.
package com.dragonminez.client.init.entities.renderer.ki;

import com.dragonminez.common.init.entities.ki.KiBarrierEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class KiBarrierRenderer extends EntityRenderer<KiBarrierEntity> {
    public KiBarrierRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public void render(KiBarrierEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}

    public static float resolveAnchorModelScale(KiBarrierEntity shield) {
        return shield.getCurrentSize();
    }
}
