// Stand-in for Sable's PlotChunkHolder.
package dev.ryanhcode.sable.sublevel.plot;

public record PlotChunkHolder(net.minecraft.world.level.ChunkPos getPos, net.minecraft.world.level.chunk.LevelChunk getChunk) {
}
