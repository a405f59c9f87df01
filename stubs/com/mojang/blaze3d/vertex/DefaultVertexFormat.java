// Stand-in for Minecraft's DefaultVertexFormat: the vertex layout the mod builds meshes with.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    // Position, colour, texture, overlay, light and normal, as the mod's mesh writes them.
    public static final VertexFormat f_85812_ = new VertexFormat();

    private DefaultVertexFormat() {}
}
