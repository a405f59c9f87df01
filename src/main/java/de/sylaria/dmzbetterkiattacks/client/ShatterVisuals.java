/*
 * Runs one shatter effect at a time: receive replaces any current effect with a clamped copy and
 * plays a sound at its position. Each client tick ages it until its duration ends or the world or
 * player goes away. weight combines a 12-tick fade-in, a 40-tick fade-out and a distance falloff,
 * and the fog, world-rift and HUD-crack handlers all scale by it. Rift and crack layouts come from
 * a Random seeded with the state's seed, so they look the same every frame. Logout clears the
 * state.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import de.sylaria.dmzbetterkiattacks.EffectPreferences;
import de.sylaria.dmzbetterkiattacks.shatter.ShatterNetwork;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Time-bounded shatter effect: tinted fog, rifts around the impact point and a HUD fracture pattern, all toned down
 * or skipped in reduced-flash mode and dropped when the client world changes.
 */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT)
public final class ShatterVisuals {
    /**
     * Only one effect is kept; a new receive replaces it and restarts age.
     */
    private static ShatterNetwork.State state;
    private static int age;
    private static Object world;

    /**
     * Does nothing when effects are disabled, so any running effect goes on unchanged.
     */
    public static void receive(ShatterNetwork.State incoming) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !EffectPreferences.ENABLED.get()) {
            return;
        }
        // Clamps duration to 20..600 ticks and radius to 16..256, so a zero radius never reaches
        // the division in weight.
        state = new ShatterNetwork.State(
                incoming.position(),
                Math.min(600, Math.max(20, incoming.duration())),
                Math.min(256, Math.max(16, incoming.radius())),
                incoming.seed());
        age = 0;
        world = minecraft.f_91073_;
        minecraft.f_91073_.m_7785_(incoming.position().f_82479_, incoming.position().f_82480_, incoming.position().f_82481_,
                SoundEvents.f_11983_, SoundSource.AMBIENT, EffectPreferences.VOLUME.get().floatValue(), 0.5f, false);
    }

    /**
     * Returns 0 when there is no state, no player, a different world or effects are off; otherwise
     * in times out times falloff, each between 0 and 1.
     */
    private static float weight() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (state == null
                || minecraft.f_91074_ == null
                || minecraft.f_91073_ != world
                || !EffectPreferences.ENABLED.get()) {
            return 0.0f;
        }
        // Example with duration 100: age 6 gives in 0.5, and age 80 gives out 0.5.
        double in = Math.min(1.0, age / 12.0);
        double out = Math.min(1.0, (state.duration() - age) / 40.0);
        // m_20238_ is divided by the squared radius, so falloff drops quadratically; a ratio of
        // 0.25 gives 0.75.
        double falloff = Math.max(0.0, 1.0 - minecraft.f_91074_.m_20238_(state.position()) / (state.radius() * state.radius()));
        return (float) (in * out * falloff);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || state == null) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        // Age only advances when the world still matches and a player exists, because the || stops
        // early; otherwise the state is dropped at once.
        if (minecraft.f_91073_ != world || minecraft.f_91074_ == null || ++age >= state.duration()) {
            state = null;
            world = null;
        }
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor event) {
        // Reduced flashes cap the fog blend at 12% instead of 28%.
        float strength = weight() * (EffectPreferences.REDUCED_FLASHES.get() ? 0.12f : 0.28f);
        if (strength <= 0.0f) {
            return;
        }
        // Red slowly oscillates with age while green and blue are pulled toward fixed values,
        // tinting the fog blue.
        float wave = age * 0.035f;
        event.setRed(event.getRed() * (1.0f - strength) + strength * (0.30f + 0.20f * (float) Math.sin(wave)));
        event.setGreen(event.getGreen() * (1.0f - strength) + strength * 0.20f);
        event.setBlue(event.getBlue() * (1.0f - strength) + strength * 0.85f);
    }

    @SubscribeEvent
    public static void worldCracks(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        float strength = weight();
        if (strength <= 0.0f || state == null) {
            return;
        }
        // Density times 8, capped at 16 rifts; zero density draws none.
        int rifts = Math.min(16, (int) (8 * EffectPreferences.DENSITY.get()));
        if (rifts <= 0) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        RenderType type = RenderType.m_110504_();
        VertexConsumer vertices = buffers.m_6299_(type);
        // Same seed each frame, so rifts keep their shape instead of flickering.
        Random random = new Random(state.seed());
        // Expansion is 1 until the last 40 ticks, then shrinks to 0, folding each rift back onto
        // its anchor.
        double expansion = Math.min(1.0, Math.max(0.0, (state.duration() - age) / 40.0));
        float alpha = strength * (EffectPreferences.REDUCED_FLASHES.get() ? 0.40f : 0.95f);
        pose.m_85836_();
        try {
            // Translating by position minus camera puts the rifts at the world position in
            // camera-relative space.
            pose.m_85837_(state.position().f_82479_ - camera.f_82479_, state.position().f_82480_ - camera.f_82480_,
                    state.position().f_82481_ - camera.f_82481_);
            for (int ray = 0; ray < rifts; ray++) {
                double a = ray * Math.PI * 2.0 / rifts;
                Vec3 outward = new Vec3(Math.cos(a), 0.0, Math.sin(a));
                Vec3 side = new Vec3(-Math.sin(a), 0.0, Math.cos(a));
                // Each rift starts 5 to 8 blocks out along its angle and climbs 1.2 × expansion
                // per segment over 7 segments.
                Vec3 anchor = outward.m_82490_(5.0 + random.nextDouble() * 3.0);
                Vec3 previous = anchor.m_82520_(0, -1.0, 0);
                for (int segment = 1; segment <= 7; segment++) {
                    Vec3 next = anchor.m_82549_(side.m_82490_((random.nextDouble() - .5) * 1.2 * expansion)).m_82549_(outward.m_82490_((random.nextDouble() - .5) * .5 * expansion)).m_82520_(0, -1.0 + segment * 1.2 * expansion, 0);
                    line(pose, vertices, previous, next, alpha);
                    if (segment % 2 == 0) {
                        // Even segments get a side branch at 70% alpha; segment 4 branches the
                        // opposite way.
                        line(pose, vertices, next, next.m_82549_(side.m_82490_((segment == 4 ? -1 : 1) * 1.5 * expansion)).m_82520_(0, .6 * expansion, 0), alpha * .7f);
                    }
                    previous = next;
                }
            }
        } finally {
            pose.m_85849_();
            buffers.m_109912_(type);
        }
    }

    /**
     * Writes one segment as two vertices that share the a-to-b direction as their normal.
     */
    private static void line(PoseStack pose, VertexConsumer vertices, Vec3 a, Vec3 b, float alpha) {
        Vec3 n = b.m_82546_(a).m_82541_();
        PoseStack.Pose last = pose.m_85850_();
        vertices.m_252986_(last.m_252922_(), (float) a.f_82479_, (float) a.f_82480_, (float) a.f_82481_).m_85950_(.72f, .90f, 1f, alpha)
                .m_252939_(last.m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
        vertices.m_252986_(last.m_252922_(), (float) b.f_82479_, (float) b.f_82480_, (float) b.f_82481_).m_85950_(.72f, .90f, 1f, alpha)
                .m_252939_(last.m_252943_(), (float) n.f_82479_, (float) n.f_82480_, (float) n.f_82481_).m_5752_();
    }

    @SubscribeEvent
    public static void cracks(RenderGuiEvent.Post event) {
        float strength = weight();
        // Reduced flashes skip the HUD cracks entirely.
        if (strength <= 0.0f || EffectPreferences.REDUCED_FLASHES.get()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        Random random = new Random(state.seed());
        // Alpha is at most 135 of 255, packed into the top byte of the tint.
        int a = (int) (strength * 135);
        int color = (a << 24) | 0xD5F4FF;
        // Seven spokes start at screen centre; each of their 6 segments steps outward with ±6
        // pixels of jitter and turns slightly.
        for (int spoke = 0; spoke < 7; spoke++) {
            double x = width * .5;
            double y = height * .5;
            double angle = spoke * Math.PI * 2.0 / 7;
            for (int segment = 0; segment < 6; segment++) {
                double nextX = x + Math.cos(angle) * (width / 13.0) + random.nextDouble() * 12.0 - 6.0;
                double nextY = y + Math.sin(angle) * (height / 10.0) + random.nextDouble() * 12.0 - 6.0;
                // Step count is the larger axis distance, giving roughly one filled pixel per
                // step; a zero-length segment draws nothing.
                int steps = (int) Math.max(Math.abs(nextX - x), Math.abs(nextY - y));
                for (int step = 0; step < steps; step++) {
                    int px = (int) (x + (nextX - x) * step / steps);
                    int py = (int) (y + (nextY - y) * step / steps);
                    event.getGuiGraphics().m_280509_(px, py, px + 1, py + 1, color);
                }
                x = nextX;
                y = nextY;
                angle += (random.nextDouble() - .5) * .55;
            }
        }
        event.getGuiGraphics().m_280262_();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        state = null;
        world = null;
    }
}
