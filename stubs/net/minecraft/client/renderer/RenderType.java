// Stand-in for Minecraft's RenderType: a named draw state; only the two factories the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType("lightning", VertexFormat.Mode.QUADS);
    private static final RenderType LINES = new RenderType("lines", VertexFormat.Mode.LINES);

    private final String name;
    private final VertexFormat.Mode mode;

    public RenderType(String name, VertexFormat.Mode mode) {
        this.name = name;
        this.mode = mode;
    }

    public static RenderType m_110502_() {
        return LIGHTNING;
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    @Override
    public String toString() {
        return name;
    }
}
