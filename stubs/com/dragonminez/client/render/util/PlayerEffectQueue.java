// Stand-in for the host mod's PlayerEffectQueue: takes ki attack draws queued for later; the host's drawing is not rebuilt.
package com.dragonminez.client.render.util;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.BiConsumer;

import org.joml.Matrix4f;

public final class PlayerEffectQueue {
    private PlayerEffectQueue() {}

    public static void addKiAttack(BiConsumer<PoseStack, Matrix4f> draw) {}
}
