// Stand-in for Minecraft 1.21.1's Registries.
package net.minecraft.core.registries;

public final class Registries {
    public static final net.minecraft.resources.ResourceKey<Object> BLOCK = new net.minecraft.resources.ResourceKey<>();
}
