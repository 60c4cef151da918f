// Stand-in for Minecraft 1.21.1: only what this mod calls.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.block.model.BakedQuad;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(int red, int green, int blue, int alpha);
    VertexConsumer setUv(float u, float v);
    VertexConsumer setUv1(int u, int v);
    VertexConsumer setUv2(int u, int v);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f v = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(v.x(), v.y(), v.z());
    }

    default VertexConsumer setColor(float red, float green, float blue, float alpha) {
        return setColor((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
    }

    default VertexConsumer setColor(int argb) { return setColor(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24); }
    // Puts the quad's four vertices (position, colour, uv, overlay, light, normal) through the pose.
    default void putBulkData(PoseStack.Pose pose, BakedQuad quad, float red, float green, float blue, float alpha, int packedLight, int packedOverlay) {
        int[] data = quad.getVertices();
        int stride = data.length / 4;
        for (int vertex = 0; vertex < 4 && stride >= 6; vertex++) {
            int offset = vertex * stride;
            // Minecraft puts the face normal through the pose's normal matrix, but here the
            // direction's steps are passed as they are, so a rotated pose leaves the normals
            // unrotated.
            addVertex(pose.pose(), Float.intBitsToFloat(data[offset]), Float.intBitsToFloat(data[offset + 1]), Float.intBitsToFloat(data[offset + 2]))
                    .setColor(red, green, blue, alpha)
                    .setUv(Float.intBitsToFloat(data[offset + 4]), Float.intBitsToFloat(data[offset + 5]))
                    .setOverlay(packedOverlay)
                    .setLight(packedLight)
                    .setNormal(quad.getDirection().getStepX(), quad.getDirection().getStepY(), quad.getDirection().getStepZ());
        }
    }

    default VertexConsumer setOverlay(int packedOverlay) { return setUv1(packedOverlay & 0xFFFF, packedOverlay >> 16 & 0xFFFF); }
    default VertexConsumer setLight(int packedLight) { return setUv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF); }
}
