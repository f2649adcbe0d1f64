// Stand-in for Minecraft 1.21.1's BlockHitResult.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final net.minecraft.core.BlockPos pos;
    private final boolean miss;

    /**
     * No hit point or face here, while Minecraft's BlockHitResult carries both.
     */
    public BlockHitResult(net.minecraft.core.BlockPos pos, boolean miss) { this.pos = pos; this.miss = miss; }
    public net.minecraft.core.BlockPos getBlockPos() { return pos; }
    public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
