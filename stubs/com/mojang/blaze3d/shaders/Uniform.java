// Stand-in for Minecraft's Uniform: only the calls the mod makes; nothing here makes a uniform.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

public abstract class Uniform {
    public abstract FloatBuffer m_166761_();

    public abstract void m_5985_(float value);
}
