// Stand-in for NeoForge 21.1's ServerStoppedEvent.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent extends net.neoforged.bus.api.Event {
    private final net.minecraft.server.MinecraftServer server;

    public ServerStoppedEvent(net.minecraft.server.MinecraftServer server) { this.server = server; }
    public net.minecraft.server.MinecraftServer getServer() { return server; }
}
