// Stand-in for Minecraft 1.21.1's DataComponents.
package net.minecraft.core.component;

public final class DataComponents {
    public static final DataComponentType<net.minecraft.world.item.component.CustomData> CUSTOM_DATA = new DataComponentType<>();
}
