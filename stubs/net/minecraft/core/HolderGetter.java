// Stand-in for Minecraft 1.21.1's HolderGetter.
package net.minecraft.core;

public interface HolderGetter<T> {
}
