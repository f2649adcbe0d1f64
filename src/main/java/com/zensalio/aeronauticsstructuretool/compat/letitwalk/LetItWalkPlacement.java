/*
 * Prepares walker NBT in a blueprint for placement. The constructor checks each block entity's
 * references against the blueprint's sub-level ids, and gives each core's walkerId a fresh random
 * UUID in walkerIds. preparePlot then shifts core heights, stamps cores with their new id, remaps
 * or clears pilot-control links and resets jet mounts. It ends by scanning the whole plot tree for
 * controls kept as item component data. Plots prepared by one instance share one id mapping and at
 * most one external-binding warning, since both are held on the instance.
 */
package com.zensalio.aeronauticsstructuretool.compat.letitwalk;

import com.zensalio.aeronauticsstructuretool.blueprint.compat.BlockEntityCompatibilityPipeline;
import com.zensalio.aeronauticsstructuretool.blueprint.model.LoadedSubLevel;
import com.zensalio.aeronauticsstructuretool.blueprint.model.SavedSubLevelBlueprint;
import com.zensalio.aeronauticsstructuretool.blueprint.placement.BlueprintPlacementDiagnostics;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Remaps walker identities and pilot-control bindings, and resets jet mount state, when a blueprint is placed.
 */
public final class LetItWalkPlacement {
    /**
     * Maps each saved walker id to its new id; filled only by the constructor.
     */
    private final Map<UUID, UUID> walkerIds = new HashMap<>();
    /**
     * Set after the first external-binding warning so that it is not repeated.
     */
    private boolean warnedExternal;

    /**
     * Block entities with ids other than core or joint have no references, so they pass
     * validation. Any NBT or duplicate-identity failure surfaces as an IOException that carries
     * the reason.
     */
    public LetItWalkPlacement(final List<SavedSubLevelBlueprint> sublevels) throws IOException {
        final Set<UUID> captured = new HashSet<>();
        for (final var sublevel : sublevels) {
            captured.add(sublevel.blueprintId());
        }
        try {
            for (final var sublevel : sublevels) {
                BlockEntityCompatibilityPipeline.forEachBlockEntity(sublevel.plotTag(), tag -> {
                    final String id = tag.getString("id");
                    LetItWalkNbt.validateReferences(id, tag, captured);
                    if (LetItWalkNbt.CORE.equals(id) && tag.contains("walkerId")) {
                        final UUID original = LetItWalkNbt.uuid(tag, "walkerId");
                        // A non-null previous value means two cores in the blueprint share one
                        // walkerId.
                        if (walkerIds.putIfAbsent(original, UUID.randomUUID()) != null) {
                            throw LetItWalkNbt.invalid("duplicate walker identity " + original);
                        }
                    }
                });
            }
        } catch (final IllegalArgumentException exception) {
            throw new IOException("Invalid Let it Walk! blueprint: " + exception.getMessage(), exception);
        }
    }

    public void preparePlot(
            final CompoundTag plot,
            final BlueprintPlacementDiagnostics diagnostics,
            final Map<UUID, LoadedSubLevel> loaded) {
        BlockEntityCompatibilityPipeline.forEachBlockEntity(plot, tag -> {
            if (LetItWalkNbt.CORE.equals(tag.getString("id"))) {
                // Every UUID the core references must be a key of loaded, otherwise get returns
                // null and the lambda throws NullPointerException.
                LetItWalkNbt.shiftHeight(tag, id -> loaded.get(id).verticalLayout().blockYShift());
            }
            // Runs for every block entity, including a core whose heights were just shifted.
            prepare(tag, diagnostics);
        });
        // Runs after the per-entity pass, so controls nested anywhere in the plot, such as item
        // data in a container, are also remapped.
        remapStoredControls(plot, diagnostics);
    }

    void remapStoredControls(
            final CompoundTag plot,
            final BlueprintPlacementDiagnostics diagnostics) {
        // Uses an explicit stack rather than recursion, so deeply nested NBT cannot overflow the
        // call stack.
        final ArrayDeque<Tag> pending = new ArrayDeque<>();
        pending.add(plot);
        while (!pending.isEmpty()) {
            final Tag tag = pending.removeLast();
            if (tag instanceof final CompoundTag compound) {
                if (LetItWalkNbt.CONTROLS.equals(compound.getString("id"))
                        && compound.contains("components")) {
                    // A missing block_entity_data compound reads as empty, and remapBinding then
                    // returns because it has no linkedWalker.
                    remapBinding(
                            compound.getCompound("components")
                                    .getCompound("minecraft:block_entity_data"),
                            diagnostics);
                }
                for (final String key : compound.getAllKeys()) {
                    final Tag value = compound.get(key);
                    if (value instanceof CompoundTag || value instanceof ListTag) {
                        pending.add(value);
                    }
                }
            } else if (tag instanceof final ListTag list) {
                for (final Tag value : list) {
                    if (value instanceof CompoundTag || value instanceof ListTag) {
                        pending.add(value);
                    }
                }
            }
        }
    }

    void prepare(
            final CompoundTag tag,
            final BlueprintPlacementDiagnostics diagnostics) {
        final String id = tag.getString("id");
        if (LetItWalkNbt.CORE.equals(id) && tag.hasUUID("walkerId")) {
            // The original walkerId stays in place, and the new id is stored beside it. A core
            // whose walkerId was not seen by the constructor would store null here.
            tag.putUUID(LetItWalkNbt.COPY_ID, walkerIds.get(tag.getUUID("walkerId")));
        } else if (LetItWalkNbt.CONTROLS.equals(id) && tag.contains("linkedWalker")) {
            remapBinding(tag, diagnostics);
        } else if (LetItWalkNbt.MOUNT.equals(id)) {
            tag.putBoolean("gripping", false);
            tag.putLong("firing", Long.MIN_VALUE);
        }
    }

    /**
     * Controls linked to a walker in this blueprint get the walker's new id. Controls linked to a
     * walker outside it lose linkedWalker, and the first such case adds a diagnostic warning. A
     * linkedWalker that is not a UUID throws IllegalArgumentException, which is not caught here.
     */
    private void remapBinding(
            final CompoundTag tag,
            final BlueprintPlacementDiagnostics diagnostics) {
        if (!tag.contains("linkedWalker")) {
            return;
        }
        final UUID mapped = walkerIds.get(LetItWalkNbt.uuid(tag, "linkedWalker"));
        if (mapped == null) {
            tag.remove("linkedWalker");
            if (!warnedExternal) {
                diagnostics.warn("Let it Walk!",
                        "External pilot-control bindings were cleared; their walkers are not in this blueprint.");
                warnedExternal = true;
            }
        } else {
            tag.putUUID("linkedWalker", mapped);
        }
    }
}
