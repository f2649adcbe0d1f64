// Stand-in for Minecraft 1.21.1's BlockEntity: its type, position and saved tag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class BlockEntity {
    private final BlockEntityType type;
    private final BlockPos pos;
    private final CompoundTag saved;

    public BlockEntity(BlockEntityType type, BlockPos pos, CompoundTag saved) { this.type = type; this.pos = pos; this.saved = saved; }
    public BlockEntityType getType() { return type; }
    public BlockPos getBlockPos() { return pos; }
    public CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) { return saved.copy(); }

    public CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saved.copy();
        tag.putString("id", type.id().toString());
        return tag;
    }

    /**
     * Accepts any id and ignores state and registries; Minecraft returns null for an id with no
     * registered type.
     */
    public static BlockEntity loadStatic(BlockPos pos, net.minecraft.world.level.block.state.BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag saved = tag.copy();
        java.util.List.of("id", "x", "y", "z").forEach(saved::remove);
        return new BlockEntity(new BlockEntityType(net.minecraft.resources.ResourceLocation.parse(tag.getString("id"))), pos, saved);
    }
}
