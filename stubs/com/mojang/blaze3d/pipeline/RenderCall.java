// Stand-in for Minecraft's RenderCall: a piece of work handed to the render thread.
package com.mojang.blaze3d.pipeline;

@FunctionalInterface
public interface RenderCall {
    void execute();
}
