// Stand-in for Blaze3D's Uniform: a named float uniform whose values are kept in a buffer.
package com.mojang.blaze3d.shaders;

import java.nio.FloatBuffer;

public class Uniform {
    private final String name;
    private final FloatBuffer values;

    public Uniform(String name, int count) {
        this.name = name;
        this.values = FloatBuffer.allocate(count);
    }

    public String getName() {
        return name;
    }

    public FloatBuffer m_166761_() {
        return values;
    }

    public void m_5985_(float value) {
        values.put(0, value);
    }
}
