// Stand-in for Minecraft's VertexBuffer: keeps the uploaded vertices and the bind/close state instead of GPU memory.
package com.mojang.blaze3d.vertex;

public class VertexBuffer implements AutoCloseable {
    private static VertexBuffer bound;
    private BufferBuilder.RenderedBuffer uploaded;
    private boolean closed;

    public VertexBuffer(Usage usage) {
    }

    public BufferBuilder.RenderedBuffer uploaded() {
        return uploaded;
    }

    public boolean isClosed() {
        return closed;
    }

    public void m_85921_() {
        bound = this;
    }

    public static void m_85931_() {
        bound = null;
    }

    public void m_231221_(BufferBuilder.RenderedBuffer buffer) {
        // Minecraft's VertexBuffer skips an upload to a closed buffer and checks no binding; this
        // stub throws in both cases.
        if (closed) throw new IllegalStateException("Vertex buffer is closed");
        if (bound != this) throw new IllegalStateException("Vertex buffer is not bound");
        this.uploaded = buffer;
    }

    @Override
    public void close() {
        closed = true;
        uploaded = null;
        if (bound == this) bound = null;
    }

    public enum Usage {
        STATIC
    }
}
