// Stand-in for Minecraft's BufferBuilder: records each finished vertex's position and normal depth instead of
// filling GPU memory.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, float normalZ) {}

    public record RenderedBuffer(VertexFormat.Mode mode, List<Vertex> vertices) {
        public int vertexCount() {
            return vertices.size();
        }
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode;
    private boolean building;
    private float x, y, z, normalZ;

    /**
     * Minecraft's BufferBuilder throws when begin is called while it is already building; this
     * stub just restarts and drops the vertices recorded so far.
     */
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.vertices.clear();
        this.building = true;
    }

    public boolean building() {
        return building;
    }

    public RenderedBuffer m_231175_() {
        RenderedBuffer rendered = new RenderedBuffer(mode, List.copyOf(vertices));
        vertices.clear();
        building = false;
        return rendered;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    /**
     * Colour, UV, overlay and light are dropped here; Minecraft writes them into the vertex data.
     */
    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer m_86008_(int overlay) {
        return this;
    }

    @Override
    public VertexConsumer m_85969_(int light) {
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        this.normalZ = z;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, normalZ));
    }
}
