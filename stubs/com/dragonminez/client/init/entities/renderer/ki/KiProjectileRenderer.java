// Stand-in for the host mod's KiProjectileRenderer: the ki projectile renderer the mod's mixins target; the host's drawing is not rebuilt.
package com.dragonminez.client.init.entities.renderer.ki;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class KiProjectileRenderer extends EntityRenderer<AbstractKiProjectile> {
    public KiProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    public void render(AbstractKiProjectile entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {}

    // Shadowed by LegacyNeoRendererMixin; the host's mesh drawing is not rebuilt.
    private void drawMesh(VertexBuffer buffer, PoseStack stack, Matrix4f projection, float[] base, float[] color,
                          float[] outline, float alpha, float time, boolean applyTransform, ResourceLocation template) {}
}
