// Stand-in for Minecraft 1.21.1: only what this mod calls.
package com.mojang.blaze3d.vertex;

public record MeshData(VertexFormat.Mode mode, VertexFormat format, int vertexCount) implements AutoCloseable {
    @Override public void close() {}
}
