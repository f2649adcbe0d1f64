/*
 * Feeds each compound in a saved plot's block-entity list to a callback, one at a time and in list
 * order.
 */
package com.zensalio.aeronauticsstructuretool.blueprint.compat;

import java.util.function.Consumer;

import net.minecraft.nbt.*;

/**
 * Runs over the block-entity tags of a saved plot.
 */
public final class BlockEntityCompatibilityPipeline {
    public static final String BLOCK_ENTITIES = "block_entities";

    private BlockEntityCompatibilityPipeline() {
    }

    public static void forEachBlockEntity(CompoundTag plot, Consumer<CompoundTag> action) {
        // Asking for the compound type gives an empty list when the key is missing or holds
        // another type, so the callback is then never called.
        for (Tag tag : plot.getList(BLOCK_ENTITIES, Tag.TAG_COMPOUND)) {
            action.accept((CompoundTag) tag);
        }
    }
}
