// Stand-in for NeoForge 21.1's DeferredItem.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

public class DeferredItem<T extends net.minecraft.world.item.Item> implements Supplier<T> {
    private final Supplier<? extends T> factory;
    private T value;

    DeferredItem(Supplier<? extends T> factory) { this.factory = factory; }
    T bind() { return value = factory.get(); }
    public T get() { return java.util.Objects.requireNonNull(value, "item not registered yet"); }
}
