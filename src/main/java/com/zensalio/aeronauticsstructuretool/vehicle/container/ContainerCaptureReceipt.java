package com.zensalio.aeronauticsstructuretool.vehicle.container;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Marks a container whose capture removed the originals but has not stored the blueprint yet. A capture
 * cut off in between leaves it pending, and the vehicle lives on in its backup only.
 */
public final class ContainerCaptureReceipt {
    private static final String KEY = "AstCaptureReceipt";

    private ContainerCaptureReceipt() {
    }

    public static boolean pending(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).contains(KEY);
    }

    /**
     * A pending receipt blocks placing as well as packing.
     */
    public static boolean placementBlocked(ItemStack stack) {
        return pending(stack);
    }

    public static void write(ItemStack stack, UUID vehicleId) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putUUID(KEY, vehicleId));
    }

    public static void clear(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(KEY));
    }
}
