// Stand-in for Minecraft 1.21.1's UseOnContext.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) { this.player = player; this.hand = hand; this.hit = hit; }
    public Player getPlayer() { return player; }
    public InteractionHand getHand() { return hand; }
    public net.minecraft.core.BlockPos getClickedPos() { return hit.getBlockPos(); }
    /**
     * Reads the hand live; Minecraft keeps the stack held at construction.
     */
    public net.minecraft.world.item.ItemStack getItemInHand() { return player.getItemInHand(hand); }
}
