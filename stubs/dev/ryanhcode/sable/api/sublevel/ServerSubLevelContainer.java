// Stand-in for Sable's ServerSubLevelContainer: sub-levels, a plot each, no physics.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.*;
import java.util.*;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();
    private int plots;

    public ServerSubLevelContainer(ServerLevel level) { this.level = level; }
    public List<ServerSubLevel> getAllSubLevels() { return subLevels; }
    public SubLevel getSubLevel(UUID id) { return subLevels.stream().filter(sub -> sub.getUniqueId().equals(id)).findFirst().orElse(null); }
    public void removeSubLevel(SubLevel subLevel, dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason reason) { subLevels.remove(subLevel); }

    public dev.ryanhcode.sable.sublevel.plot.LevelPlot getPlot(int chunkX, int chunkZ) {
        return subLevels.stream().map(SubLevel::getPlot).filter(plot -> plot.contains(new net.minecraft.world.level.ChunkPos(chunkX, chunkZ))).findFirst().orElse(null);
    }

    public SubLevel allocateNewSubLevel(dev.ryanhcode.sable.companion.math.Pose3d pose) {
        ServerSubLevel subLevel = new ServerSubLevel(level, plots++, pose);
        subLevels.add(subLevel);
        return subLevel;
    }
}
