// Stand-in for Minecraft's ShaderInstance: only the uniform look-up the mod calls; nothing here makes a shader.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

public abstract class ShaderInstance {
    public abstract Uniform m_173348_(String name);
}
