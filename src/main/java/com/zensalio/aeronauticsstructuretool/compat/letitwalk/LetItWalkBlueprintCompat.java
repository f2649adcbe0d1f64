/*
 * Collects links between Sable sub-levels that belong to one walker, and checks that a capture
 * holds every sub-level a walker refers to. connections scans the block entities in each given
 * sub-level's loaded chunks. It takes links from walker cores' loading dependencies and from leg
 * joints' saved "child" UUID, and records each link in both directions. validateCapture first
 * gathers the captured sub-level ids, then passes each core's and joint's saved NBT to
 * LetItWalkNbt.validateReferences. Both methods do nothing when the let_it_walk mod is not loaded.
 */
package com.zensalio.aeronauticsstructuretool.compat.letitwalk;

import com.zensalio.aeronauticsstructuretool.blueprint.geometry.PlotBlockTransform;
import com.zensalio.aeronauticsstructuretool.blueprint.model.CapturePlan;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.fml.ModList;

/**
 * Dependency closures for walkers: Sable's walker actor and the joint NBT are the live source of truth.
 */
public final class LetItWalkBlueprintCompat {
    private LetItWalkBlueprintCompat() {
    }

    /**
     * Builds an undirected adjacency map: a core in sub-level A with a dependency on B yields
     * A→{B} and B→{A}. Block entities in chunks that are not loaded add no links.
     */
    public static Map<UUID, Set<UUID>> connections(final Collection<ServerSubLevel> sublevels)
            throws IOException {
        // The map returned here is immutable, so callers must not add to it.
        if (!ModList.get().isLoaded("let_it_walk")) {
            return Map.of();
        }
        final Map<UUID, Set<UUID>> result = new HashMap<>();
        for (final ServerSubLevel sublevel : sublevels) {
            for (final var holder : sublevel.getPlot().getLoadedChunks()) {
                for (final var entity : holder.getChunk().getBlockEntities().values()) {
                    // A type with no registry key becomes the string "null", which matches neither
                    // id and is skipped.
                    final String id = String.valueOf(BlockEntityType.getKey(entity.getType()));
                    if (!LetItWalkNbt.CORE.equals(id) && !LetItWalkNbt.JOINT.equals(id)) {
                        continue;
                    }
                    // A core that is not a BlockEntitySubLevelActor adds no links, because the
                    // else branch handles only joints.
                    if (LetItWalkNbt.CORE.equals(id)
                            && entity instanceof final BlockEntitySubLevelActor actor) {
                        final var loading = actor.sable$getLoadingDependencies();
                        if (loading != null) {
                            for (final var dependency : loading) {
                                if (dependency != null) {
                                    connect(result, sublevel.getUniqueId(), dependency.getUniqueId());
                                }
                            }
                        }
                    } else if (LetItWalkNbt.JOINT.equals(id)) {
                        // Joints are read from freshly saved NBT, so the link reflects the block
                        // entity's current state.
                        final CompoundTag tag = entity.saveWithoutMetadata(
                                sublevel.getLevel().registryAccess());
                        if (tag.hasUUID("child")) {
                            connect(result, sublevel.getUniqueId(), tag.getUUID("child"));
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Links in both directions and drops self-links, so a sub-level never lists itself; the sets
     * absorb repeated links.
     */
    private static void connect(
            final Map<UUID, Set<UUID>> result,
            final UUID first,
            final UUID second) {
        if (first.equals(second)) {
            return;
        }
        result.computeIfAbsent(first, ignored -> new HashSet<>()).add(second);
        result.computeIfAbsent(second, ignored -> new HashSet<>()).add(first);
    }

    public static void validateCapture(final CapturePlan plan) throws IOException {
        if (!ModList.get().isLoaded("let_it_walk")) {
            return;
        }
        // All ids are gathered before any scan, so a reference to a sub-level that comes later in
        // the plan is still accepted.
        final Set<UUID> captured = new HashSet<>();
        for (final var entry : plan.sublevels()) {
            captured.add(entry.subLevel().getUniqueId());
        }
        for (final var entry : plan.sublevels()) {
            final ServerSubLevel sublevel = entry.subLevel();
            for (final var entity : PlotBlockTransform.capture(sublevel)
                    .findBlockEntities(sublevel.getLevel())) {
                final String id = String.valueOf(BlockEntityType.getKey(entity.getType()));
                if (!LetItWalkNbt.CORE.equals(id)
                        && !LetItWalkNbt.JOINT.equals(id)) {
                    continue;
                }
                try {
                    LetItWalkNbt.validateReferences(
                            id,
                            entity.saveWithoutMetadata(sublevel.getLevel().registryAccess()),
                            captured);
                } catch (final IllegalArgumentException exception) {
                    // Adds the block position to the message, keeping the NBT reason as the cause.
                    throw new IOException(
                            "Cannot save incomplete walker at " + entity.getBlockPos(),
                            exception);
                }
            }
        }
    }
}
