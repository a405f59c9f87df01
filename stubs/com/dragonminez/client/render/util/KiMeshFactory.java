// Stand-in for the host mod's KiMeshFactory: the shared sphere mesh, created on first use.
package com.dragonminez.client.render.util;

import com.mojang.blaze3d.vertex.VertexBuffer;

public final class KiMeshFactory {
    private static VertexBuffer sphereMesh;

    private KiMeshFactory() {}

    public static VertexBuffer getSphereMesh() {
        if (sphereMesh == null) sphereMesh = new VertexBuffer(VertexBuffer.Usage.STATIC);
        return sphereMesh;
    }
}
