/*
 * Replaces client rendering for ki blasts claimed by LegacyNeoTriBeam, while unhandled projectiles
 * render as before. An unfired kikoho blast draws nothing at all. Any other handled blast queues a
 * deferred draw with PlayerEffectQueue and cancels the host renderer. The queued draw restores the
 * pose captured at render time and orients the mesh. It then draws a small sphere while the blast
 * is held, or three nested LegacyNeoMesh layers once fired, with the ki shader's shapeMode uniform
 * set to 1 only for those layers.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.client.render.shader.DMZShaders;
import com.dragonminez.client.render.util.KiMeshFactory;
import com.dragonminez.client.render.util.PlayerEffectQueue;
import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.math.Axis;

import de.sylaria.dmzbetterkiattacks.client.LegacyNeoMesh;
import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoTriBeam;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.client.init.entities.renderer.ki.KiProjectileRenderer",
        remap = false)
public abstract class LegacyNeoRendererMixin {
    /**
     * Shadow stub; calls resolve to the renderer's own drawMesh, and this body is never merged in.
     */
    @Shadow
    private void drawMesh(VertexBuffer buffer, PoseStack stack, Matrix4f projection,
            float[] base, float[] color, float[] outline, float alpha, float time,
            boolean applyTransform, ResourceLocation template) {
        throw new AssertionError();
    }

    @Inject(method = "render(Lcom/dragonminez/common/init/entities/ki/AbstractKiProjectile;"
            + "FFLcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"), cancellable = true)
    private void betterki$renderNeo(AbstractKiProjectile projectile, float unusedYaw,
            float partialTick, PoseStack pose, MultiBufferSource buffers,
            int packedLight, CallbackInfo callback) {
        if (!(projectile instanceof KiBlastEntity blast)
                || !LegacyNeoTriBeam.handles(blast)) {
            return;
        }
        // Unfired kikoho blasts, like the replacements the dispatcher spawns for ordinary kikoho,
        // stay invisible until they are released.
        if (!projectile.isFiring()
                && "kikoho".equals(projectile.getTechniqueId())) {
            callback.cancel();
            return;
        }

        // The matrix is copied now because the queued lambda runs later, when this call's
        // PoseStack no longer holds this pose.
        final Matrix4f start = new Matrix4f(pose.m_85850_().m_252922_());
        PlayerEffectQueue.addKiAttack((stack, projection) -> {
            stack.m_85836_();
            stack.m_85850_().m_252922_().set(start);
            stack.m_252880_(0.0F, projectile.m_20206_() / 2.0F, 0.0F);

            final Vec3 course = projectile.m_20184_();
            float yaw = projectile.m_146908_();
            float pitch = projectile.m_146909_();
            // While the blast is firing with a squared speed above 1e-6, its orientation follows
            // the motion instead of the stored rotation. For example, velocity (0,0,1) gives yaw 0
            // and pitch 0, and velocity (-1,0,0) gives yaw 90; upward motion gives a negative
            // pitch.
            if (projectile.isFiring() && course.m_82556_() > 0.000001) {
                yaw = (float) Math.toDegrees(Math.atan2(-course.f_82479_, course.f_82481_));
                pitch = (float) -Math.toDegrees(Math.atan2(course.f_82480_,
                        course.m_165924_()));
            }
            stack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
            stack.m_252781_(Axis.f_252529_.m_252977_(pitch));

            final float age = projectile.f_19797_ + partialTick;
            if (!projectile.isFiring()) {
                // A held blast draws a plain sphere at 30% scale with full alpha.
                stack.m_85841_(0.3F, 0.3F, 0.3F);
                this.drawMesh(KiMeshFactory.getSphereMesh(), stack, projection,
                        projectile.getRgbColorMain(), projectile.getRgbColorBorder(),
                        projectile.getRgbColorOutline(), 1.0F, age, true, null);
            } else {
                final ShaderInstance shader = DMZShaders.ki3dShader;
                // Without a loaded shader, a fired blast draws nothing, though the host render is
                // still cancelled.
                if (shader != null) {
                    final Uniform shape = shader.m_173348_("shapeMode");
                    // The previous value is restored in finally, so later ki draws see the
                    // original shapeMode even if drawing throws. Without the uniform, nothing is
                    // set or restored.
                    final float saved = shape == null ? 0.0F : shape.m_166761_().get(0);
                    if (shape != null) {
                        shape.m_5985_(1.0F);
                    }
                    try {
                        // Layers are drawn outermost first: layer 2 at 1.30 width with alpha 0.14,
                        // layer 1 at 1.14 with 0.35, and layer 0 at 1.0 with full alpha, so the
                        // solid core goes over the faint halos.
                        for (int layer = 2; layer >= 0; layer--) {
                            final float widening = layer == 2 ? 1.30F : layer == 1
                                    ? 1.14F : 1.0F;
                            final float size = projectile.getSize() * widening;
                            stack.m_85836_();
                            // Depth is 0.6 of the width, and the -0.5 shift is in scaled units.
                            // For example, size 2 on layer 2 gives width 2.6, depth 1.56 and a
                            // backward shift of 0.78.
                            stack.m_85841_(size, size, size * 0.6F);
                            stack.m_85837_(0.0, 0.0, -0.5);
                            this.drawMesh(LegacyNeoMesh.get(), stack, projection,
                                    projectile.getRgbColorMain(),
                                    projectile.getRgbColorBorder(),
                                    projectile.getRgbColorOutline(),
                                    layer == 0 ? 1.0F : layer == 1 ? 0.35F : 0.14F,
                                    age, true, null);
                            stack.m_85849_();
                        }
                    } finally {
                        if (shape != null) {
                            shape.m_5985_(saved);
                        }
                    }
                }
            }
            stack.m_85849_();
        });
        // Reached only for handled blasts other than unfired kikoho, which were cancelled and
        // returned earlier.
        callback.cancel();
    }
}
