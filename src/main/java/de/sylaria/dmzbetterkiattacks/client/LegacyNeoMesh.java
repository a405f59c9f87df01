/*
 * Builds the mesh for a unit triangular prism once, on first use, and keeps it in a static vertex
 * buffer. The triangle corners lie on the unit circle, starting at angle π/2, and the prism runs
 * from z = 0 to z = 1. The client reload listener closes the buffer on the render thread, so the
 * next call to get builds and uploads it again.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Unit triangular prism mesh, built once and released when client resources reload. */
public final class LegacyNeoMesh {
    private static VertexBuffer mesh;

    public static VertexBuffer get() {
        if (mesh != null) return mesh;
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // The vertex format has to accept the element order written in vertex: position, color,
        // texture, overlay, light, normal.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
        // Each pass adds one side face and one wedge each of the bottom and top caps, so three
        // passes give 9 quads and 36 vertices.
        for (int i = 0; i < 3; i++) {
            double a = Math.PI / 2 + i * Math.PI * 2 / 3, b = a + Math.PI * 2 / 3;
            float ax = (float) Math.cos(a), ay = (float) Math.sin(a);
            float bx = (float) Math.cos(b), by = (float) Math.sin(b);
            // Side normals point radially through each corner rather than along the face normal.
            vertex(builder, ax, ay, 0, ax, ay, 0); vertex(builder, bx, by, 0, bx, by, 0);
            vertex(builder, bx, by, 1, bx, by, 0); vertex(builder, ax, ay, 1, ax, ay, 0);
            // Bottom caps wind center, b, a and top caps center, a, b, so each faces out along its
            // -z or +z normal.
            vertex(builder, 0, 0, 0, 0, 0, -1); vertex(builder, bx, by, 0, 0, 0, -1);
            // Each cap quad repeats the center vertex, so it draws as the triangle center–b–a, or
            // center–a–b on top.
            vertex(builder, ax, ay, 0, 0, 0, -1); vertex(builder, 0, 0, 0, 0, 0, -1);
            vertex(builder, 0, 0, 1, 0, 0, 1); vertex(builder, ax, ay, 1, 0, 0, 1);
            vertex(builder, bx, by, 1, 0, 0, 1); vertex(builder, 0, 0, 1, 0, 0, 1);
        }
        mesh = new VertexBuffer(VertexBuffer.Usage.STATIC);
        // The upload binds the buffer, sends the finished data and unbinds, so it needs the render
        // thread.
        mesh.m_85921_(); mesh.m_231221_(builder.m_231175_()); VertexBuffer.m_85931_();
        return mesh;
    }

    private static void vertex(BufferBuilder builder, float x, float y, float z, float nx, float ny, float nz) {
        // Texture coordinates map x and y from −1..1 onto 0..1. For example, the corner (0, 1)
        // gets uv (0.5, 1).
        builder.m_5483_(x, y, z).m_6122_(255, 255, 255, 255).m_7421_(x * .5F + .5F, y * .5F + .5F)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(nx, ny, nz).m_5752_();
    }

    /**
     * This is safe to call repeatedly; after it, get rebuilds the mesh.
     */
    public static void clear() { if (mesh != null) { mesh.close(); mesh = null; } }

    @Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        @SubscribeEvent
        public static void register(RegisterClientReloadListenersEvent event) {
            // The clear is queued with recordRenderCall because the buffer is a GPU object that
            // has to be closed on the render thread.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> RenderSystem.recordRenderCall(LegacyNeoMesh::clear));
        }
    }
}
