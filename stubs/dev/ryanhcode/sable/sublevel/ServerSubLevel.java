// Stand-in for Sable's ServerSubLevel.
package dev.ryanhcode.sable.sublevel;

public class ServerSubLevel extends SubLevel {
    public ServerSubLevel(net.minecraft.server.level.ServerLevel level, int plotIndex, dev.ryanhcode.sable.companion.math.Pose3d pose) { super(level, plotIndex, pose); }
}
