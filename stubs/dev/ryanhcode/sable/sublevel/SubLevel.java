// Stand-in for Sable's SubLevel; its box is its plot's blocks moved by the pose (orientation not applied).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.*;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import net.minecraft.server.level.ServerLevel;

public abstract class SubLevel {
    private final java.util.UUID uniqueId = java.util.UUID.randomUUID();
    private final ServerLevel level;
    private final Pose3d pose;
    private final LevelPlot plot;

    protected SubLevel(ServerLevel level, int plotIndex, Pose3d pose) { this.level = level; this.pose = pose; this.plot = new LevelPlot(this, plotIndex); }
    public java.util.UUID getUniqueId() { return uniqueId; }
    public ServerLevel getLevel() { return level; }
    public Pose3d logicalPose() { return pose; }
    public LevelPlot getPlot() { return plot; }

    public BoundingBox3dc boundingBox() {
        BoundingBox3ic box = plot.getBoundingBox();
        org.joml.Vector3d at = new org.joml.Vector3d(pose.position()).sub(pose.rotationPoint());
        return new BoundingBox3dc(box.minX() + at.x, box.minY() + at.y, box.minZ() + at.z, box.maxX() + 1 + at.x, box.maxY() + 1 + at.y, box.maxZ() + 1 + at.z);
    }
}
