// Stand-in for NeoForge 21.1's DeferredRegister: items only, made when the mod bus posts RegisterEvent.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.ResourceLocation;

public class DeferredRegister<T> {
    /** What every register made, by id. */
    public static final java.util.Map<ResourceLocation, Object> REGISTERED = new java.util.HashMap<>();
    final String namespace;
    final java.util.Map<String, DeferredItem<?>> entries = new java.util.LinkedHashMap<>();

    DeferredRegister(String namespace) { this.namespace = namespace; }
    public static Items createItems(String namespace) { return new Items(namespace); }

    public void register(net.neoforged.bus.api.IEventBus bus) {
        bus.addListener(RegisterEvent.class, event -> entries.forEach((name, item) -> REGISTERED.put(ResourceLocation.fromNamespaceAndPath(namespace, name), item.bind())));
    }

    public static class Items extends DeferredRegister<net.minecraft.world.item.Item> {
        Items(String namespace) { super(namespace); }

        public <I extends net.minecraft.world.item.Item> DeferredItem<I> register(String name, java.util.function.Supplier<? extends I> factory) {
            DeferredItem<I> item = new DeferredItem<>(factory);
            entries.put(name, item);
            return item;
        }
    }
}
