// Stand-in for Minecraft 1.21.1's Item.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    /**
     * Properties are ignored here; Minecraft applies them, such as stacksTo.
     */
    public Item(Properties properties) { }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public int getUseDuration(ItemStack stack, LivingEntity entity) { return 0; }

    public static class Properties {
        public Properties stacksTo(int maxStackSize) { return this; }
    }
}
