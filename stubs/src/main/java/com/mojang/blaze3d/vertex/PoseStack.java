// Stand-in for Minecraft 1.21.1: only what this mod calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

// A real matrix stack (joml); only the drawing that would use it is left out.
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.add(new Pose(new Matrix4f(), new Matrix3f())); }

    public void translate(double x, double y, double z) { translate((float) x, (float) y, (float) z); }
    public void translate(float x, float y, float z) { last().pose.translate(x, y, z); }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        if (x != 0 && y != 0 && z != 0) pose.normal.scale(1 / x, 1 / y, 1 / z);
    }

    public void mulPose(Quaternionf rotation) {
        Pose pose = last();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void pushPose() { poses.addLast(last().copy()); }

    /**
     * When only one pose is left, popping throws here, whereas Minecraft's popPose just removes it
     * and leaves the stack empty.
     */
    public void popPose() {
        if (poses.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    public Pose last() { return poses.getLast(); }
    public boolean clear() { return poses.size() == 1; }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() { return pose; }
        public Pose copy() { return new Pose(new Matrix4f(pose), new Matrix3f(normal)); }
    }
}
