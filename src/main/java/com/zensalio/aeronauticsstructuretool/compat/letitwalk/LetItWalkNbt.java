/*
 * Reads the sub-level UUIDs that walker core and leg joint NBT point at, checks them against a set
 * of captured sub-levels, and shifts the heights a core stores for its legs. references is the
 * shared reader used by validateReferences. The package helpers compounds, uuid and invalid reject
 * malformed data with an IllegalArgumentException whose message starts with "Let it Walk!: ".
 * shiftHeight expects the leg layout that references checks.
 */
package com.zensalio.aeronauticsstructuretool.compat.letitwalk;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToIntFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Reads, validates and adjusts the block-entity NBT of Let it Walk! walker parts.
 */
public final class LetItWalkNbt {
    public static final String CORE = "let_it_walk:walker_core";
    public static final String JOINT = "let_it_walk:leg_joint";
    public static final String CONTROLS = "let_it_walk:pilot_controls";
    public static final String MOUNT = "let_it_walk:jet_mount";
    /**
     * Key under which LetItWalkPlacement.prepare stores a core's newly assigned walker id.
     */
    public static final String COPY_ID = "AST_LetItWalkCopyId";

    private LetItWalkNbt() {
    }

    /**
     * A joint yields its child. A core yields the parent and child of every joint and the id of
     * every segment, across all legs. Any other id yields an empty set. LinkedHashSet keeps
     * first-seen order and drops repeats.
     */
    public static Set<UUID> references(
            final String id,
            final CompoundTag tag) {
        final Set<UUID> result = new LinkedHashSet<>();
        if (JOINT.equals(id) && tag.contains("child")) {
            result.add(uuid(tag, "child"));
        }
        if (!CORE.equals(id)) {
            return result;
        }
        for (final Tag legTag : compounds(tag, "legs")) {
            final CompoundTag leg = (CompoundTag) legTag;
            if (!leg.contains("built", Tag.TAG_COMPOUND)) {
                throw invalid("leg has no built data");
            }
            final CompoundTag built = leg.getCompound("built");
            final ListTag joints = compounds(built, "joints");
            final ListTag segments = compounds(built, "segments");
            final ListTag rest = compounds(built, "rest");
            // Each leg must be consistent: for example, 3 joints require 3 segments, 3 rest
            // entries and segOffsets.n of 3. A leg with no joints is rejected, and a missing
            // segOffsets compound reads n as 0.
            if (joints.isEmpty()
                    || joints.size() != segments.size()
                    || rest.size() != joints.size()
                    || built.getCompound("segOffsets").getInt("n") != segments.size()) {
                throw invalid("leg chain is incomplete");
            }
            for (final Tag joint : joints) {
                result.add(uuid((CompoundTag) joint, "parent"));
                result.add(uuid((CompoundTag) joint, "child"));
            }
            for (final Tag segment : segments) {
                result.add(uuid((CompoundTag) segment, "id"));
            }
        }
        return result;
    }

    /**
     * Stops at the first reference that is not in captured; an empty reference set always passes.
     */
    public static void validateReferences(
            final String id,
            final CompoundTag tag,
            final Set<UUID> captured) {
        for (final UUID reference : references(id, tag)) {
            if (!captured.contains(reference)) {
                throw invalid("missing walker body " + reference + "; save the complete walker again");
            }
        }
    }

    /**
     * height gives the block shift for a sub-level UUID. Joint parent and child heights (ppy, cpy)
     * rise by their own sub-level's shift, and each segment offset falls by its segment's shift.
     * For example, a segment at index 1 whose sub-level shifts by 2 turns o1y from 5.0 into 3.0.
     * footPloty takes the last segment's shift.
     */
    static void shiftHeight(
            final CompoundTag tag,
            final ToIntFunction<UUID> height) {
        for (final Tag legTag : compounds(tag, "legs")) {
            final CompoundTag built = ((CompoundTag) legTag).getCompound("built");
            for (final Tag jointTag : compounds(built, "joints")) {
                final CompoundTag joint = (CompoundTag) jointTag;
                joint.putDouble("ppy", joint.getDouble("ppy") + height.applyAsInt(uuid(joint, "parent")));
                joint.putDouble("cpy", joint.getDouble("cpy") + height.applyAsInt(uuid(joint, "child")));
            }
            final ListTag segments = compounds(built, "segments");
            final CompoundTag offsets = built.getCompound("segOffsets");
            for (int index = 0; index < segments.size(); index++) {
                final int dy = height.applyAsInt(uuid(segments.getCompound(index), "id"));
                final String key = "o" + index + "y";
                offsets.putDouble(key, offsets.getDouble(key) - dy);
                if (index == segments.size() - 1) {
                    built.putDouble("footPloty", built.getDouble("footPloty") + dy);
                }
            }
        }
    }

    /**
     * An absent key gives an empty, detached list. A non-list value, or a non-empty list of
     * non-compounds, throws. This check is what lets callers cast each element to CompoundTag.
     */
    static ListTag compounds(final CompoundTag tag, final String key) {
        if (!tag.contains(key)) {
            return new ListTag();
        }
        if (!(tag.get(key) instanceof final ListTag list)
                || !list.isEmpty() && list.getElementType() != Tag.TAG_COMPOUND) {
            throw invalid("invalid list " + key);
        }
        return list;
    }

    /**
     * Throws unless the key holds a value in NBT UUID form, so a missing or malformed id never
     * reads as a default UUID.
     */
    static UUID uuid(final CompoundTag tag, final String key) {
        if (!tag.hasUUID(key)) {
            throw invalid("invalid UUID " + key);
        }
        return tag.getUUID(key);
    }

    /**
     * Returns the exception instead of throwing it, so callers write "throw invalid(...)" and the
     * compiler sees that the branch ends.
     */
    static IllegalArgumentException invalid(final String reason) {
        return new IllegalArgumentException("Let it Walk!: " + reason);
    }
}
