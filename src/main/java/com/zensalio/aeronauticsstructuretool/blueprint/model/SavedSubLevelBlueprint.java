/*
 * Saves one sub-level as an id, a pose tag and a plot tag, and later allocates a new sub-level
 * from them. The pose is stored as ten named doubles in POSE order: the position relative to the
 * root, the rotation point relative to the plot center, then the orientation quaternion. read
 * rebuilds records from a blueprint's sublevels list. allocate places the new sub-level at the
 * anchor, picks a vertical shift from the saved block heights and sets the rotation point from the
 * new plot center.
 */
package com.zensalio.aeronauticsstructuretool.blueprint.model;

import com.zensalio.aeronauticsstructuretool.blueprint.geometry.PlotBlockTransform;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.*;

/**
 * A stored sub-level; its pose keeps the position relative to the root's, the rotation point to the plot center.
 */
public record SavedSubLevelBlueprint(UUID blueprintId, CompoundTag poseTag, CompoundTag plotTag) {
    public static final String SUBLEVELS = "sublevels";
    /**
     * save's values array and allocate's reads share this order: indices 0 to 2 are the position,
     * 3 to 5 the rotation point, and 6 to 9 the quaternion x, y, z, w.
     */
    private static final String[] POSE = {"x", "y", "z", "rx", "ry", "rz", "qx", "qy", "qz", "qw"};

    public static CompoundTag save(ServerSubLevel sublevel, ServerSubLevel root, ServerLevel level) {
        Pose3d pose = sublevel.logicalPose();
        BlockPos center = sublevel.getPlot().getCenterBlock();
        // The Vector3d constructor copies, so sub leaves the live poses unchanged.
        Vector3d position = new Vector3d(pose.position()).sub(root.logicalPose().position());
        Vector3d rotationPoint = new Vector3d(pose.rotationPoint()).sub(center.getX(), center.getY(), center.getZ());
        Quaterniond orientation = pose.orientation();
        double[] values = {
                position.x, position.y, position.z,
                rotationPoint.x, rotationPoint.y, rotationPoint.z,
                orientation.x, orientation.y, orientation.z, orientation.w
        };
        CompoundTag tag = new CompoundTag();
        CompoundTag poseTag = new CompoundTag();
        for (int index = 0; index < POSE.length; index++) {
            poseTag.putDouble(POSE[index], values[index]);
        }
        // The original sub-level's id; place uses it as the key for the new sub-level made from
        // this record.
        tag.putUUID("id", sublevel.getUniqueId());
        tag.put("pose", poseTag);
        tag.put("plot", PlotBlockTransform.capture(sublevel).save(level));
        return tag;
    }

    public static List<SavedSubLevelBlueprint> read(CompoundTag blueprint) {
        // A missing list reads as empty, which gives an empty result, and placement then creates
        // nothing.
        return blueprint.getList(SUBLEVELS, Tag.TAG_COMPOUND).stream().map(CompoundTag.class::cast)
                .map(tag -> new SavedSubLevelBlueprint(tag.getUUID("id"), tag.getCompound("pose"), tag.getCompound("plot")))
                .toList();
    }

    /**
     * The rotation point moves with the vertical shift of the blocks, so the shift does not move the vehicle.
     */
    public LoadedSubLevel allocate(ServerSubLevelContainer container, Vec3 anchor, ServerLevel level) {
        // A missing key reads as 0.0.
        double[] values = Arrays.stream(POSE).mapToDouble(poseTag::getDouble).toArray();
        Pose3d pose = new Pose3d();
        // Example: a saved offset of (31, 0, 0) with the anchor (500.5, 65, 0.5) gives the
        // position (531.5, 65, 0.5).
        pose.position().set(values[0], values[1], values[2]).add(anchor.x, anchor.y, anchor.z);
        pose.orientation().set(values[6], values[7], values[8], values[9]);
        // The rotation point is set after allocation because it depends on the new plot's center,
        // which exists only once the sub-level has been allocated.
        ServerSubLevel sublevel = (ServerSubLevel) container.allocateNewSubLevel(pose);
        BlockPos center = sublevel.getPlot().getCenterBlock();
        // Heights are the saved y offsets from the old center. Example for fit: new center y 100,
        // lowest offset -5 and minimum build height 200 give 95 < 200, so the shift is 200 - 100 +
        // 5 = 105 and the lowest block lands at 200.
        IntSummaryStatistics heights = plotTag.getList(PlotBlockTransform.BLOCKS, Tag.TAG_COMPOUND).stream()
                .mapToInt(block -> ((CompoundTag) block).getInt("y"))
                .summaryStatistics();
        LoadedSubLevel.VerticalLayout layout = LoadedSubLevel.VerticalLayout.fit(
                heights,
                center.getY(),
                level.getMinBuildHeight(),
                level.getMaxBuildHeight()
        );
        // Example: saved point (0.5, 0.5, 0.5), new center (8, 100, 8) and shift 105 give (8.5,
        // 205.5, 8.5).
        sublevel.logicalPose().rotationPoint().set(values[3], values[4], values[5])
                .add(center.getX(), center.getY() + layout.blockYShift(), center.getZ());
        return new LoadedSubLevel(sublevel, layout);
    }
}
