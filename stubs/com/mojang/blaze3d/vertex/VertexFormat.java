// Stand-in for Minecraft's VertexFormat: a vertex layout plus the primitive modes the mod names.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES,
        QUADS
    }
}
