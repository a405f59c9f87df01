// Stand-in for Minecraft's MultiBufferSource: hands out one recording buffer per render type; a batch that is
// ended is kept as drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private final Map<RenderType, List<BufferBuilder.Vertex>> drawn = new LinkedHashMap<>();

        public VertexConsumer m_6299_(RenderType type) {
            // Unlike Minecraft's BufferSource, asking for another type here does not end the
            // previous type's batch; each type's buffer stays open until m_109912_ is called for
            // it.
            BufferBuilder builder = building.computeIfAbsent(type, t -> new BufferBuilder());
            if (!builder.building()) builder.m_166779_(type.mode(), DefaultVertexFormat.f_85812_);
            return builder;
        }

        public void m_109912_(RenderType type) {
            BufferBuilder builder = building.get(type);
            if (builder == null || !builder.building()) return;
            drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(builder.m_231175_().vertices());
        }

        public List<BufferBuilder.Vertex> drawn(RenderType type) {
            return List.copyOf(drawn.getOrDefault(type, List.of()));
        }
    }
}
