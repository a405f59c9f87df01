// Stand-in for the host mod's DMZShaders: the ki 3D shader slot, null until set (as before shaders load).
package com.dragonminez.client.render.shader;

import net.minecraft.client.renderer.ShaderInstance;

public final class DMZShaders {
    public static ShaderInstance ki3dShader;

    private DMZShaders() {}
}
