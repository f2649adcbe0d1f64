/*
 * Marks the stack's custom data with the id of a vehicle whose originals were removed, and reports
 * whether that mark is present. placementBlocked makes the same check as pending; useOn uses it to
 * keep an unfinished capture from being placed.
 */
package com.zensalio.aeronauticsstructuretool.vehicle.container;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Marks a container whose capture removed the originals but has not stored the blueprint yet.
 */
public final class ContainerCaptureReceipt {
    private static final String KEY = "AstCaptureReceipt";

    private ContainerCaptureReceipt() {
    }

    public static boolean pending(ItemStack stack) {
        return PortableContainerStorage.data(stack).contains(KEY);
    }

    public static boolean placementBlocked(ItemStack stack) {
        return pending(stack);
    }

    public static void write(ItemStack stack, UUID vehicleId) {
        // CustomData.update applies the change to a copy of the tag and sets that copy back on the
        // stack.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putUUID(KEY, vehicleId));
    }

    public static void clear(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(KEY));
    }
}
