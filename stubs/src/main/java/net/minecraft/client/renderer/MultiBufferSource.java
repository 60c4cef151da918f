// Stand-in for Minecraft 1.21.1: only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    // Hands out a fresh buffer per call; nothing is drawn when a batch ends.
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType renderType) { return new BufferBuilder(VertexFormat.Mode.QUADS, renderType.format()); }

        public void endBatch() {}
        public void endBatch(RenderType renderType) {}
    }
}
