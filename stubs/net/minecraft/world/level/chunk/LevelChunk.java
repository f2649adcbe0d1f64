// Stand-in for Minecraft 1.21.1's LevelChunk: a view of one chunk.
package net.minecraft.world.level.chunk;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public record LevelChunk(ServerLevel level, ChunkPos pos) {
    public net.minecraft.world.level.block.state.BlockState getBlockState(BlockPos at) { return level.getBlockState(at); }

    /**
     * A filtered copy, unlike Minecraft's live map of the chunk.
     */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> result = new HashMap<>(level.blockEntities);
        result.keySet().removeIf(at -> !new ChunkPos(at).equals(pos));
        return result;
    }
}
