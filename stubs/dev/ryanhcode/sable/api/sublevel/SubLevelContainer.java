// Stand-in for Sable's SubLevelContainer.
package dev.ryanhcode.sable.api.sublevel;

public abstract class SubLevelContainer {
    public static ServerSubLevelContainer getContainer(net.minecraft.server.level.ServerLevel level) { return level.sable$getPlotContainer(); }
}
