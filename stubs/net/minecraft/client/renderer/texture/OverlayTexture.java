// Stand-in for Minecraft's OverlayTexture: the packed "no overlay" coordinates the mod writes into meshes.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    // u = 0 in the low 16 bits, v = 10 in the high 16 bits.
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {}
}
