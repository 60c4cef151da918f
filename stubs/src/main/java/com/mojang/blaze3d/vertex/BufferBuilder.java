// Stand-in for Minecraft 1.21.1: only what this mod calls.
package com.mojang.blaze3d.vertex;

// Counts the vertices it is given and keeps nothing else; nothing is drawn.
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private int vertexCount;

    /**
     * Takes no byte buffer, unlike Minecraft's constructor, which also needs a ByteBufferBuilder
     * to write the vertex data into.
     */
    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override public VertexConsumer addVertex(float x, float y, float z) { vertexCount++; return this; }
    @Override public VertexConsumer setColor(int red, int green, int blue, int alpha) { return this; }
    @Override public VertexConsumer setUv(float u, float v) { return this; }
    @Override public VertexConsumer setUv1(int u, int v) { return this; }
    @Override public VertexConsumer setUv2(int u, int v) { return this; }
    @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }

    public MeshData build() { return vertexCount == 0 ? null : new MeshData(mode, format, vertexCount); }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) throw new IllegalStateException("BufferBuilder was empty");
        return data;
    }
}
