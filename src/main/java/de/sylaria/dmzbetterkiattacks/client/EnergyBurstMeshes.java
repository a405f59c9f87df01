/*
 * Keeps a short list of energy bursts and draws each one every frame until it expires. Each burst
 * can have a core sphere, rays, rings and lightning bolts. emit records a burst with the level's
 * game time, and render works out its age from that time plus the partial tick. The burst list and
 * the level reference are shared by emit, render and logout. Either method clears the list
 * whenever the client level is no longer the recorded one, so bursts never carry over into another
 * level.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.sylaria.dmzbetterkiattacks.EffectPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Draws short-lived energy bursts: core sphere, rays, rings and lightning bolts. */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT)
public final class EnergyBurstMeshes {
    /**
     * Bits in flags choose the parts: 8 adds the core sphere, rays and rings; 32 adds seven bolts;
     * 4 adds three bolts, but only when 32 is clear. seed fixes the random shapes.
     */
    private record Burst(Vec3 origin, long born, float radius, int color, long seed, int flags) {}
    private static final List<Burst> BURSTS = new ArrayList<>();
    /**
     * Holds the level the bursts belong to; stored as Object because it is only compared by
     * identity.
     */
    private static Object world;

    /**
     * The default flags 0x28 set bits 8 and 32, so a default burst gets the core, rays, rings and
     * seven bolts.
     */
    public static void emit(Vec3 origin, float radius, int color, long seed) { emit(origin, radius, color, seed, 0x28); }

    public static void emit(Vec3 origin, float radius, int color, long seed, int flags) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        if (world != minecraft.f_91073_) { BURSTS.clear(); world = minecraft.f_91073_; }
        // Caps the list at 48 bursts by dropping the oldest, since bursts are appended in time
        // order.
        if (BURSTS.size() >= 48) BURSTS.remove(0);
        BURSTS.add(new Burst(origin, minecraft.f_91073_.m_46467_(), radius, color, seed, flags));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // On a level change the list is cleared, the new level is recorded and this frame draws
        // nothing.
        if (minecraft.f_91073_ == null || world != minecraft.f_91073_) { BURSTS.clear(); world = minecraft.f_91073_; return; }
        long now = minecraft.f_91073_.m_46467_();
        // A burst lives while now - born is at most 16, which is 17 game ticks including the tick
        // it was born.
        BURSTS.removeIf(burst -> now - burst.born() > 16);
        if (BURSTS.isEmpty() || !EffectPreferences.ENABLED.get()) return;
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType type = RenderType.m_110502_();
        VertexConsumer consumer = buffers.m_6299_(type);
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        for (Burst burst : BURSTS) {
            // age runs from 0 to about 1 over the lifetime. With radius 4 at age 0.5, alpha is 0.5
            // and the drawn radius is 4 × (0.12 + 0.44) = 2.24.
            float age = (now - burst.born() + event.getPartialTick()) / 16.0F;
            float alpha = Math.max(0, 1 - age), radius = burst.radius() * (0.12F + 0.88F * age);
            // Fade bursts the camera is close to or inside.
            float cameraVisibility = (float) Math.min(1, Math.max(0.12, camera.m_82554_(burst.origin()) / Math.max(1, burst.radius() * 1.5)));
            // Each burst is translated to its offset from the camera. The finally pop keeps the
            // pose stack balanced even if drawing throws.
            pose.m_85836_();
            try {
                Vec3 local = burst.origin().m_82546_(camera);
                pose.m_85837_(local.f_82479_, local.f_82480_, local.f_82481_);
                if ((burst.flags() & 8) != 0) {
                    float light = Math.max(0, 1 - age * 2.2F);
                    // The core swells from 0.16r to 0.44r at age 0.25 and is back to 0.16r from
                    // age 0.5 on. Its light reaches zero at age ≈ 0.45.
                    double core = burst.radius() * (0.16 + 0.28 * Math.sin(Math.min(1, age * 2) * Math.PI));
                    // Six latitude bands of π/6 span −π/2 to π/2, and twelve longitude steps close
                    // the circle, giving 72 quads.
                    for (int lat = 0; lat < 6; lat++) for (int lon = 0; lon < 12; lon++) {
                        double a = -Math.PI / 2 + lat * Math.PI / 6, b = a + Math.PI / 6, c = lon * Math.PI / 6, d = c + Math.PI / 6;
                        quad(pose, consumer, sphere(a, c, core), sphere(b, c, core), sphere(b, d, core), sphere(a, d, core), 0xD9FAFF, light * 0.65F * cameraVisibility);
                    }
                    // The random generator is rebuilt from the seed every frame, so rays keep the
                    // same directions across frames. XOR-ing the seed keeps them independent of
                    // the bolt sequence.
                    Random rayRandom = new Random(burst.seed() ^ 0x5EEDL);
                    for (int i = 0; i < 12; i++) {
                        Vec3 d = new Vec3(rayRandom.nextDouble() * 2 - 1, rayRandom.nextDouble() * 2 - 1, rayRandom.nextDouble() * 2 - 1).m_82541_();
                        Vec3 inner = d.m_82490_(radius * 0.20), outer = d.m_82490_(radius * (1.15 + rayRandom.nextDouble() * 0.70));
                        // Crossing the ray with the view vector turns the ray's width toward the
                        // camera. The width shrinks with alpha.
                        Vec3 width = d.m_82537_(camera.m_82546_(burst.origin()).m_82546_(inner)).m_82541_().m_82490_(burst.radius() * 0.045 * alpha);
                        // Passing outer twice collapses the quad into a triangle, so each ray
                        // tapers to a point.
                        quad(pose, consumer, inner.m_82549_(width), outer, outer, inner.m_82546_(width), burst.color(), alpha * 0.7F * cameraVisibility);
                    }
                }
                if ((burst.flags() & 8) != 0) {
                    for (int plane = 0; plane < 3; plane++) for (int i = 0; i < 48; i++) {
                        double start = i * Math.PI * 2 / 48, end = (i + 1) * Math.PI * 2 / 48;
                        // Each ring is 48 segments with a band of ±0.035 × radius. There is one
                        // ring each for planes 0, 1 and 2.
                        quad(pose, consumer, ring(start, radius, radius * 0.035, plane), ring(end, radius, radius * 0.035, plane),
                                ring(end, radius, -radius * 0.035, plane), ring(start, radius, -radius * 0.035, plane),
                                burst.color(), alpha * 0.55F * cameraVisibility);
                    }
                }
                Random random = new Random(burst.seed());
                // Flag 32 wins over flag 4. With neither set the loop runs zero times.
                for (int bolt = 0, bolts = (burst.flags() & 32) != 0 ? 7 : (burst.flags() & 4) != 0 ? 3 : 0; bolt < bolts; bolt++) {
                    Vec3 direction = new Vec3(random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1, random.nextDouble() * 2 - 1).m_82541_();
                    Vec3 previous = direction.m_82490_(radius * 0.30);
                    for (int i = 1; i <= 5; i++) {
                        // Each of the five bolt segments steps 0.22r outward from 0.30r, ending
                        // near 1.40r, with a jitter of up to ±0.15r on each axis.
                        Vec3 next = direction.m_82490_(radius * (0.30 + i * 0.22)).m_82520_((random.nextDouble() - .5) * radius * 0.30,
                                (random.nextDouble() - .5) * radius * 0.30, (random.nextDouble() - .5) * radius * 0.30);
                        // Bolt width is an absolute 0.035 to 0.07, not scaled by radius, and is
                        // turned toward the camera like the rays.
                        Vec3 width = next.m_82546_(previous).m_82537_(camera.m_82546_(burst.origin()).m_82546_(previous)).m_82541_().m_82490_(0.035 + 0.035 * alpha);
                        quad(pose, consumer, previous.m_82549_(width), next.m_82549_(width), next.m_82546_(width), previous.m_82546_(width), 0xD9FAFF, alpha * 0.75F * cameraVisibility);
                        previous = next;
                    }
                }
            } finally { pose.m_85849_(); }
        }
        // Flushes the batch so every burst queued this frame is drawn together in the
        // AFTER_PARTICLES stage.
        buffers.m_109912_(type);
    }

    private static Vec3 sphere(double lat, double lon, double radius) { return new Vec3(Math.cos(lat) * Math.cos(lon) * radius, Math.sin(lat) * radius, Math.cos(lat) * Math.sin(lon) * radius); }
    /**
     * Plane 0 puts the circle in X–Z with height on Y, plane 1 in X–Y with height on Z, and plane
     * 2 in Y–Z with height on X.
     */
    private static Vec3 ring(double angle, double radius, double height, int plane) {
        double x = Math.cos(angle) * radius, y = Math.sin(angle) * radius;
        return plane == 0 ? new Vec3(x, height, y) : plane == 1 ? new Vec3(x, y, height) : new Vec3(height, x, y);
    }

    private static void quad(PoseStack pose, VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int color, float alpha) {
        // Each vertex goes through the current pose matrix. The color is unpacked as 0xRRGGBB into
        // 0–1 channels.
        for (Vec3 p : List.of(a, b, c, d)) consumer.m_252986_(pose.m_85850_().m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F, (color & 255) / 255F, alpha).m_5752_();
    }

    /**
     * Clears the list on logout so no bursts stay behind once the client leaves the level.
     */
    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { BURSTS.clear(); world = null; }
}
