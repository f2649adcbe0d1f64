// Stand-in for Minecraft 1.21.1's BlockState: a block name without properties.
package net.minecraft.world.level.block.state;

public record BlockState(String name) {
    public static final BlockState AIR = new BlockState("minecraft:air");

    public boolean isAir() { return AIR.equals(this); }
}
