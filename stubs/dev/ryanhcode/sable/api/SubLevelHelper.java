// Stand-in for Sable's SubLevelHelper.
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

public class SubLevelHelper {
    public SubLevel getContaining(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
        LevelPlot plot = level.sable$getPlotContainer().getPlot(pos.getX() >> 4, pos.getZ() >> 4);
        return plot == null ? null : plot.getSubLevel();
    }
}
