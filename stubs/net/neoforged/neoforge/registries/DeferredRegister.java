// Stand-in for NeoForge 21.1's DeferredRegister: items, made on RegisterEvent.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
    final java.util.List<DeferredItem<?>> entries = new java.util.ArrayList<>();

    public static Items createItems(String namespace) { return new Items(); }
    public void register(net.neoforged.bus.api.IEventBus bus) { bus.addListener(RegisterEvent.class, event -> entries.forEach(DeferredItem::bind)); }

    public static class Items extends DeferredRegister<net.minecraft.world.item.Item> {
        /**
         * The name is not kept; NeoForge registers the item under namespace and name.
         */
        public <I extends net.minecraft.world.item.Item> DeferredItem<I> register(String name, java.util.function.Supplier<? extends I> factory) {
            DeferredItem<I> item = new DeferredItem<>(factory);
            entries.add(item);
            return item;
        }
    }
}
