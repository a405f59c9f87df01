// Stand-in for Minecraft's RenderType: a draw state with its primitive mode; only the two factories the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType(VertexFormat.Mode.QUADS);
    private static final RenderType LINES = new RenderType(VertexFormat.Mode.LINES);

    private final VertexFormat.Mode mode;

    public RenderType(VertexFormat.Mode mode) {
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
}
