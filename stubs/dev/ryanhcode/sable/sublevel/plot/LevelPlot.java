// Stand-in for Sable's LevelPlot: 8 x 8 chunks far out in the level, holding a sub-level's blocks.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    public final ChunkPos plotPos;
    private final SubLevel subLevel;

    public LevelPlot(SubLevel subLevel, int index) { this.subLevel = subLevel; this.plotPos = new ChunkPos(10000 + index, 10000); }
    public SubLevel getSubLevel() { return subLevel; }
    public boolean contains(ChunkPos chunk) { return chunk.x() >> 3 == plotPos.x() && chunk.z() >> 3 == plotPos.z(); }
    public BlockPos getCenterBlock() { return new BlockPos((plotPos.x() << 7) + 72, 128, (plotPos.z() << 7) + 72); }
    private List<BlockPos> blocks() { return subLevel.getLevel().blocks.keySet().stream().filter(pos -> contains(new ChunkPos(pos))).toList(); }

    /** Every chunk that holds a block counts as loaded. */
    public Collection<PlotChunkHolder> getLoadedChunks() {
        return blocks().stream().map(ChunkPos::new).distinct().map(at -> new PlotChunkHolder(at, new LevelChunk(subLevel.getLevel(), at))).toList();
    }

    /** Inclusive block bounds; min above max when empty. */
    public BoundingBox3ic getBoundingBox() {
        IntSummaryStatistics x = new IntSummaryStatistics(), y = new IntSummaryStatistics(), z = new IntSummaryStatistics();
        blocks().forEach(pos -> {
            x.accept(pos.getX());
            y.accept(pos.getY());
            z.accept(pos.getZ());
        });
        return new BoundingBox3ic(x.getMin(), y.getMin(), z.getMin(), x.getMax(), y.getMax(), z.getMax());
    }
}
