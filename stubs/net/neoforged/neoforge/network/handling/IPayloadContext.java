// Stand-in for NeoForge 21.1's IPayloadContext.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
    net.minecraft.world.entity.player.Player player();
}
