// Stand-in for Minecraft 1.21.1's LivingEntity, with Entity's members.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity {
    private final UUID uuid = UUID.randomUUID();
    private final CompoundTag persistentData = new CompoundTag();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private Vec3 position = new Vec3(0, 0, 0);
    private boolean dead, shiftKeyDown;
    private InteractionHand usedHand;

    public UUID getUUID() { return uuid; }
    public CompoundTag getPersistentData() { return persistentData; }
    public Vec3 position() { return position; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public boolean isAlive() { return !dead; }
    public void kill() { dead = true; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return hands[0]; }
    public ItemStack getOffhandItem() { return hands[1]; }
    public void stopUsingItem() { usedHand = null; }
    public boolean isUsingItem() { return usedHand != null; }
    public InteractionHand getUsedItemHand() { return usedHand; }

    /**
     * Use never times out here: usedHand stays set until stopUsingItem, whereas Minecraft counts
     * the use duration down each tick.
     */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        usedHand = !stack.isEmpty() && stack.getItem().getUseDuration(stack, this) > 0 ? hand : usedHand;
    }
}
