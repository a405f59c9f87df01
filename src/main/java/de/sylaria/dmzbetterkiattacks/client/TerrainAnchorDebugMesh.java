/*
 * Draws a debug wireframe below each caster whose ki projectile is firing. It only draws at the
 * after-particles stage, when both debug and enabled config flags are on. Projectiles are skipped
 * if they heal, have no living owner, do not implement NativeManualState, are in manual phase 2,
 * or have a type missing from the configured list. Each caster gets at most one outline, even with
 * several qualifying projectiles. The outline is a 32-segment ring at TOP radius just below the
 * caster, a second ring DEPTH blocks down at the smaller of TOP and BOTTOM, and eight connecting
 * struts, all flushed as one line batch.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.sylaria.dmzbetterkiattacks.team.NativeManualState;
import de.sylaria.dmzbetterkiattacks.terrain.TerrainAnchorConfig;

import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Debug outline of the terrain anchor volume below each caster of a firing, configured ki attack. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT)
public final class TerrainAnchorDebugMesh {
    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES
                || !TerrainAnchorConfig.DEBUG.get() || !TerrainAnchorConfig.ENABLED.get()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        HashSet<UUID> casters = new HashSet<>();
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType lines = RenderType.m_110504_();
        VertexConsumer vertices = buffers.m_6299_(lines);
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (!(entity instanceof AbstractKiProjectile projectile)
                    || !projectile.isFiring() || projectile.isHeal() || projectile.m_19749_() == null
                    || !projectile.m_19749_().m_6084_()
                    || !(projectile instanceof NativeManualState manual)
                    || manual.betterki$manualPhase() == 2) {
                continue;
            }
            String type = projectile.getKiType().name();
            // casters.add returns false for an owner already drawn, which dedupes overlapping
            // projectiles.
            if (!TerrainAnchorConfig.TYPES.get().contains(type) || !casters.add(projectile.m_19749_().m_20148_())) {
                continue;
            }
            // Uses the owner's point from m_20318_ at the frame's partial tick, made
            // camera-relative, so the outline tracks the caster smoothly.
            Vec3 base = projectile.m_19749_().m_20318_(event.getPartialTick()).m_82546_(camera);
            pose.m_85836_();
            try {
                pose.m_85837_(base.f_82479_, base.f_82480_, base.f_82481_);
                double top = TerrainAnchorConfig.TOP.get();
                double nominal = TerrainAnchorConfig.BOTTOM.get();
                // The lower radius never exceeds the top; with TOP 4 and BOTTOM 6 both rings use
                // 4.
                double bottom = Math.min(top, nominal);
                int depth = TerrainAnchorConfig.DEPTH.get();
                // 32 steps of π/16 close the full circle.
                for (int i = 0; i < 32; i++) {
                    double a = i * Math.PI / 16.0;
                    double b = (i + 1) * Math.PI / 16.0;
                    Vec3 a0 = new Vec3(Math.cos(a) * top, -0.10, Math.sin(a) * top);
                    Vec3 a1 = new Vec3(Math.cos(b) * top, -0.10, Math.sin(b) * top);
                    Vec3 b0 = new Vec3(Math.cos(a) * bottom, -depth, Math.sin(a) * bottom);
                    Vec3 b1 = new Vec3(Math.cos(b) * bottom, -depth, Math.sin(b) * bottom);
                    line(pose, vertices, a0, a1);
                    line(pose, vertices, b0, b1);
                    // Every fourth step adds a strut, giving 8 in all.
                    if (i % 4 == 0) {
                        line(pose, vertices, a0, b0);
                    }
                }
            } finally {
                // Popping in finally keeps the pose stack balanced for the next caster even if
                // drawing throws.
                pose.m_85849_();
            }
        }
        // The batch is ended once, after all casters, even when none were drawn.
        buffers.m_109912_(lines);
    }

    private static void line(PoseStack pose, VertexConsumer vertices, Vec3 a, Vec3 b) {
        Vec3 normal = b.m_82546_(a).m_82541_();
        // Both endpoints share the normalized a-to-b normal and a fixed translucent green colour.
        for (Vec3 v : List.of(a, b)) {
            vertices.m_252986_(pose.m_85850_().m_252922_(), (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                    .m_85950_(.20f, 1f, .80f, .65f)
                    .m_252939_(pose.m_85850_().m_252943_(), (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                    .m_5752_();
        }
    }
}
