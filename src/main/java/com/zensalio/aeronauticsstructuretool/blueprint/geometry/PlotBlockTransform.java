package com.zensalio.aeronauticsstructuretool.blueprint.geometry;

import com.zensalio.aeronauticsstructuretool.blueprint.compat.BlockEntityCompatibilityPipeline;
import com.zensalio.aeronauticsstructuretool.blueprint.model.LoadedSubLevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Maps a plot's blocks to positions relative to an origin in it: the center when captured, the center
 * raised by the vertical shift when placed.
 */
public final class PlotBlockTransform {
    public static final String BLOCKS = "blocks";

    private final ServerSubLevel sublevel;
    private final BlockPos origin;

    private PlotBlockTransform(ServerSubLevel sublevel, BlockPos origin) {
        this.sublevel = sublevel;
        this.origin = origin;
    }

    public static PlotBlockTransform capture(ServerSubLevel sublevel) {
        return new PlotBlockTransform(sublevel, sublevel.getPlot().getCenterBlock());
    }

    public static PlotBlockTransform placement(LoadedSubLevel target) {
        return new PlotBlockTransform(
                target.subLevel(),
                target.subLevel().getPlot().getCenterBlock().offset(0, target.verticalLayout().blockYShift(), 0)
        );
    }

    /**
     * Visits every non-air block of the plot's loaded chunks.
     */
    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        BoundingBox3ic box = sublevel.getPlot().getBoundingBox();
        for (PlotChunkHolder holder : sublevel.getPlot().getLoadedChunks()) {
            ChunkPos chunk = holder.getPos();
            for (int x = Math.max(box.minX(), chunk.getMinBlockX()); x <= Math.min(box.maxX(), chunk.getMaxBlockX()); x++) {
                for (int z = Math.max(box.minZ(), chunk.getMinBlockZ()); z <= Math.min(box.maxZ(), chunk.getMaxBlockZ()); z++) {
                    for (int y = box.minY(); y <= box.maxY(); y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = holder.getChunk().getBlockState(pos);
                        if (!state.isAir()) {
                            action.accept(pos, state);
                        }
                    }
                }
            }
        }
    }

    public List<BlockEntity> findBlockEntities(ServerLevel level) {
        List<BlockEntity> result = new ArrayList<>();
        forEachBlock((pos, state) -> {
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity != null) {
                result.add(entity);
            }
        });
        return result;
    }

    /**
     * The plot as a blueprint keeps it: block states and block-entity tags, each with x, y and z relative
     * to the origin.
     */
    public CompoundTag save(ServerLevel level) {
        ListTag blocks = new ListTag();
        ListTag blockEntities = new ListTag();
        forEachBlock((pos, state) -> {
            CompoundTag block = NbtUtils.writeBlockState(state);
            putLocal(block, pos);
            blocks.add(block);
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity != null) {
                CompoundTag tag = entity.saveWithId(level.registryAccess());
                putLocal(tag, pos);
                blockEntities.add(tag);
            }
        });
        CompoundTag plot = new CompoundTag();
        plot.put(BLOCKS, blocks);
        plot.put(BlockEntityCompatibilityPipeline.BLOCK_ENTITIES, blockEntities);
        return plot;
    }

    /**
     * Writes a saved plot's blocks, then its block entities.
     */
    public void load(ServerLevel level, CompoundTag plot) {
        for (Tag block : plot.getList(BLOCKS, Tag.TAG_COMPOUND)) {
            level.setBlock(at((CompoundTag) block), NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), (CompoundTag) block), 3);
        }
        BlockEntityCompatibilityPipeline.forEachBlockEntity(plot, tag -> {
            BlockPos pos = at(tag);
            BlockEntity entity = BlockEntity.loadStatic(pos, level.getBlockState(pos), tag, level.registryAccess());
            if (entity != null) {
                level.setBlockEntity(entity);
            }
        });
    }

    private void putLocal(CompoundTag tag, BlockPos pos) {
        tag.putInt("x", pos.getX() - origin.getX());
        tag.putInt("y", pos.getY() - origin.getY());
        tag.putInt("z", pos.getZ() - origin.getZ());
    }

    private BlockPos at(CompoundTag tag) {
        return origin.offset(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }
}
