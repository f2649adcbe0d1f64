/*
 * Converts a sub-level's plot to and from NBT, storing each position as an offset from an origin
 * block. capture takes the plot center as the origin for saving. placement takes the new
 * sub-level's center raised by its vertical shift, so load writes blocks at the heights that fit()
 * chose. forEachBlock visits the non-air blocks of the plot's loaded chunks inside its bounding
 * box, and save, findBlockEntities and the block counting all build on it.
 */
package com.zensalio.aeronauticsstructuretool.blueprint.geometry;

import com.zensalio.aeronauticsstructuretool.blueprint.compat.BlockEntityCompatibilityPipeline;
import com.zensalio.aeronauticsstructuretool.blueprint.model.LoadedSubLevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.*;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.*;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plot blocks relative to an origin: the plot center when captured, raised by the vertical shift when placed.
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
        BlockPos center = target.subLevel().getPlot().getCenterBlock();
        return new PlotBlockTransform(target.subLevel(), center.offset(0, target.verticalLayout().blockYShift(), 0));
    }

    public void forEachBlock(BiConsumer<BlockPos, BlockState> action) {
        BoundingBox3ic box = sublevel.getPlot().getBoundingBox();
        // Only loaded chunks are visited. x and z are clamped to where each chunk overlaps the
        // box, so each column is visited once.
        for (var holder : sublevel.getPlot().getLoadedChunks()) {
            var chunk = holder.getPos();
            for (int x = Math.max(box.minX(), chunk.getMinBlockX()); x <= Math.min(box.maxX(), chunk.getMaxBlockX()); x++) {
                for (int z = Math.max(box.minZ(), chunk.getMinBlockZ()); z <= Math.min(box.maxZ(), chunk.getMaxBlockZ()); z++) {
                    // y spans the full height of the box in every column.
                    for (int y = box.minY(); y <= box.maxY(); y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = holder.getChunk().getBlockState(pos);
                        // Air is skipped, so saved plots and block counts hold only non-air
                        // states.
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

    public CompoundTag save(ServerLevel level) {
        CompoundTag plot = new CompoundTag();
        ListTag blocks = new ListTag();
        ListTag blockEntities = new ListTag();
        forEachBlock((pos, state) -> {
            // local adds offsets to the fresh state tag. Example: origin (8, 64, 8) and block (10,
            // 70, 8) store x 2, y 6, z 0.
            blocks.add(local(NbtUtils.writeBlockState(state), pos));
            BlockEntity entity = level.getBlockEntity(pos);
            if (entity != null) {
                // saveWithId includes the type id, which BlockEntity.loadStatic needs when the
                // plot is loaded.
                blockEntities.add(local(entity.saveWithId(level.registryAccess()), pos));
            }
        });
        plot.put(BLOCKS, blocks);
        plot.put(BlockEntityCompatibilityPipeline.BLOCK_ENTITIES, blockEntities);
        return plot;
    }

    public void load(ServerLevel level, CompoundTag plot) {
        for (Tag block : plot.getList(BLOCKS, Tag.TAG_COMPOUND)) {
            // All blocks are set before any block entity, so each entity below finds its block
            // state already in place. Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(at((CompoundTag) block), NbtUtils.readBlockState(level.holderLookup(Registries.BLOCK), (CompoundTag) block), 3);
        }
        BlockEntityCompatibilityPipeline.forEachBlockEntity(plot, tag -> {
            BlockEntity entity = BlockEntity.loadStatic(at(tag), level.getBlockState(at(tag)), tag, level.registryAccess());
            if (entity != null) {
                // A null result from loadStatic is skipped and the block stays without an entity.
                level.setBlockEntity(entity);
            }
        });
    }

    private CompoundTag local(CompoundTag tag, BlockPos pos) {
        // Writes the offsets into the given tag and returns that same tag.
        tag.putInt("x", pos.getX() - origin.getX());
        tag.putInt("y", pos.getY() - origin.getY());
        tag.putInt("z", pos.getZ() - origin.getZ());
        return tag;
    }

    private BlockPos at(CompoundTag tag) {
        // The inverse of local. Example: origin (8, 169, 8) and offsets (2, 6, 0) give (10, 175,
        // 8).
        return origin.offset(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
    }
}
