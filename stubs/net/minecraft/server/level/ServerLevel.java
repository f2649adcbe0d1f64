// Stand-in for Minecraft 1.21.1's ServerLevel: blocks and block entities by position; no registries.
package net.minecraft.server.level;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import java.util.*;
import net.minecraft.core.*;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel {
    public final Map<BlockPos, BlockState> blocks = new HashMap<>();
    public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final MinecraftServer server;
    private final ServerSubLevelContainer container = new ServerSubLevelContainer(this);
    private final int minBuildHeight, maxBuildHeight;

    public ServerLevel(MinecraftServer server, int minBuildHeight, int maxBuildHeight) {
        this.server = server;
        this.minBuildHeight = minBuildHeight;
        this.maxBuildHeight = maxBuildHeight;
    }

    public MinecraftServer getServer() { return server; }
    /**
     * Null in this stub, where Minecraft's level always returns its registries; holderLookup below
     * also returns null.
     */
    public HolderLookup.Provider registryAccess() { return null; }
    public HolderGetter<Object> holderLookup(net.minecraft.resources.ResourceKey<?> registry) { return null; }
    public int getMinBuildHeight() { return minBuildHeight; }
    public int getMaxBuildHeight() { return maxBuildHeight; }
    public ServerSubLevelContainer sable$getPlotContainer() { return container; }
    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, BlockState.AIR); }
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public void setBlockEntity(BlockEntity entity) { blockEntities.put(entity.getBlockPos(), entity); }

    /**
     * Flags and build height are ignored here, where Minecraft's setBlock returns false outside
     * the build height and sends updates according to the flags.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            blockEntities.remove(pos);
            return blocks.remove(pos) != null;
        }
        return blocks.put(pos, state) != state;
    }
}
