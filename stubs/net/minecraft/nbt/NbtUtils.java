// Stand-in for Minecraft 1.21.1's NbtUtils: a block state is saved by its name alone.
package net.minecraft.nbt;

import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    public static CompoundTag writeBlockState(BlockState state) { CompoundTag tag = new CompoundTag(); tag.putString("Name", state.name()); return tag; }
    public static BlockState readBlockState(net.minecraft.core.HolderGetter<?> blocks, CompoundTag tag) { return new BlockState(tag.getString("Name")); }
}
