// Stand-in for Sable's Pose3d.
package dev.ryanhcode.sable.companion.math;

public class Pose3d {
    private final org.joml.Vector3d position = new org.joml.Vector3d(), rotationPoint = new org.joml.Vector3d();
    private final org.joml.Quaterniond orientation = new org.joml.Quaterniond();

    public org.joml.Vector3d position() { return position; }
    public org.joml.Quaterniond orientation() { return orientation; }
    public org.joml.Vector3d rotationPoint() { return rotationPoint; }
}
