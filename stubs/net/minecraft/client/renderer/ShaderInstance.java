// Stand-in for Minecraft's ShaderInstance: a named shader holding its uniforms by name.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.shaders.Uniform;

import java.util.HashMap;
import java.util.Map;

public class ShaderInstance {
    private final String name;
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(String name, Uniform... uniforms) {
        this.name = name;
        for (Uniform uniform : uniforms) this.uniforms.put(uniform.getName(), uniform);
    }

    public String getName() {
        return name;
    }

    public Uniform m_173348_(String name) {
        return uniforms.get(name);
    }
}
