// Stand-in for Minecraft 1.21.1's Player; the host sets what it looks at, as the engine's ray cast would.
package net.minecraft.world.entity.player;

import java.util.*;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    public final AbstractContainerMenu inventoryMenu = new AbstractContainerMenu() {};
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public final List<Component> messages = new ArrayList<>();
    public Component overlay = Component.empty();
    public boolean creative;
    public net.minecraft.core.BlockPos lookingAt;
    public double lookDistance;

    public boolean isCreative() { return creative; }
    /**
     * Fixed at 4.5; Minecraft reads the player's block interaction range attribute.
     */
    public double blockInteractionRange() { return 4.5D; }
    /**
     * Ignores partialTick and fluids.
     */
    public net.minecraft.world.phys.HitResult pick(double range, float partialTick, boolean fluids) { return new net.minecraft.world.phys.BlockHitResult(lookingAt, lookingAt == null || lookDistance > range); }
    public void sendSystemMessage(Component message) { messages.add(message); }
    public void displayClientMessage(Component message, boolean actionBar) { if (actionBar) overlay = message; else messages.add(message); }
}
