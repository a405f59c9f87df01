// Stand-in for Minecraft's RenderSystem: only recordRenderCall, which the mod uses.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.pipeline.RenderCall;

public final class RenderSystem {
    private RenderSystem() {}

    // Tests run on one thread, which stands for the render thread, so the call runs at once.
    public static void recordRenderCall(RenderCall call) {
        call.execute();
    }
}
