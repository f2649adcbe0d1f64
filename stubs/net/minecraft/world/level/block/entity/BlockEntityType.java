// Stand-in for Minecraft 1.21.1's BlockEntityType.
package net.minecraft.world.level.block.entity;

public record BlockEntityType(net.minecraft.resources.ResourceLocation id) {
    /**
     * Gives the held id; Minecraft asks the registry.
     */
    public static net.minecraft.resources.ResourceLocation getKey(BlockEntityType type) { return type.id; }
}
