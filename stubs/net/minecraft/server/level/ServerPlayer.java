// Stand-in for Minecraft 1.21.1's ServerPlayer.
package net.minecraft.server.level;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private ServerLevel level;

    public ServerPlayer(ServerLevel level) { this.level = level; }
    public ServerLevel serverLevel() { return level; }
    public void setServerLevel(ServerLevel level) { this.level = level; }
    /**
     * Always false, unlike Minecraft after a disconnect.
     */
    public boolean hasDisconnected() { return false; }
}
