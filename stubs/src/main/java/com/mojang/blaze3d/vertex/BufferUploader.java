// Stand-in for Minecraft 1.21.1: only what this mod calls.
package com.mojang.blaze3d.vertex;

// Drawing does nothing.
public final class BufferUploader {
    private BufferUploader() {}

    public static void drawWithShader(MeshData meshData) { meshData.close(); }
}
