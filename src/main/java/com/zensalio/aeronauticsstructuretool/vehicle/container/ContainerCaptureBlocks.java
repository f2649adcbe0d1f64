package com.zensalio.aeronauticsstructuretool.vehicle.container;

import com.zensalio.aeronauticsstructuretool.blueprint.geometry.PlotBlockTransform;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Counts a vehicle's blocks for the packing time, the block limit and the rescans.
 */
public final class ContainerCaptureBlocks {
    private ContainerCaptureBlocks() {
    }

    public static long countLive(ServerLevel level, List<ServerSubLevel> sublevels) {
        long[] count = new long[1];
        for (ServerSubLevel sublevel : sublevels) {
            PlotBlockTransform.capture(sublevel).forEachBlock((pos, state) -> count[0]++);
        }
        return count[0];
    }
}
