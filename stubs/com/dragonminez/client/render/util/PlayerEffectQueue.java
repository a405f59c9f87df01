// Stand-in for the host mod's PlayerEffectQueue: ki attack draws queued for later; render() runs and empties the queue.
package com.dragonminez.client.render.util;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.joml.Matrix4f;

public final class PlayerEffectQueue {
    private static final List<BiConsumer<PoseStack, Matrix4f>> KI_ATTACKS = new ArrayList<>();

    private PlayerEffectQueue() {}

    public static void addKiAttack(BiConsumer<PoseStack, Matrix4f> draw) {
        KI_ATTACKS.add(draw);
    }

    public static int pending() {
        return KI_ATTACKS.size();
    }

    public static void render(PoseStack stack, Matrix4f projection) {
        List<BiConsumer<PoseStack, Matrix4f>> draws = new ArrayList<>(KI_ATTACKS);
        KI_ATTACKS.clear();
        for (BiConsumer<PoseStack, Matrix4f> draw : draws) draw.accept(stack, projection);
    }
}
