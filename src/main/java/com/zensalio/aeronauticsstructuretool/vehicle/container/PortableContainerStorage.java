/*
 * Keeps the packed blueprint under one key in the stack's custom data; the receipt class reads the
 * same component through data. blueprint takes its compound from a copy of that data, so changes
 * to the result do not reach the stack.
 */
package com.zensalio.aeronauticsstructuretool.vehicle.container;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * The blueprint a filled container holds.
 */
public final class PortableContainerStorage {
    private static final String KEY = "AstStoredVehicle";

    private PortableContainerStorage() {
    }

    public static boolean hasStoredBlueprint(ItemStack stack) {
        return data(stack).contains(KEY);
    }

    public static CompoundTag blueprint(ItemStack stack) {
        // A missing key gives an empty compound, which read turns into an empty list.
        return data(stack).copyTag().getCompound(KEY);
    }

    public static void store(ItemStack stack, CompoundTag blueprint) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.put(KEY, blueprint));
    }

    public static void clear(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(KEY));
    }

    static CustomData data(ItemStack stack) {
        // A stack without custom data reads as EMPTY, so callers never receive null.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
    }
}
