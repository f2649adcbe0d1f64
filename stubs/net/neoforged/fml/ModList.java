// Stand-in for NeoForge 21.1's ModList: loaded ids, set by the host.
package net.neoforged.fml;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    public final java.util.Set<String> loaded = new java.util.HashSet<>();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
}
