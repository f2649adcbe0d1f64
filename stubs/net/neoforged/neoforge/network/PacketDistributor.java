// Stand-in for NeoForge 21.1's PacketDistributor: encodes, decodes and handles each payload.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    @SuppressWarnings("unchecked")
    public static <T> void sendToPlayer(net.minecraft.server.level.ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload each : java.util.stream.Stream.concat(java.util.stream.Stream.of(payload), java.util.Arrays.stream(payloads)).toList()) {
            PayloadRegistrar.ToClient<T> target = (PayloadRegistrar.ToClient<T>) PayloadRegistrar.TO_CLIENT.get(each.type());
            io.netty.buffer.ByteBuf buffer = io.netty.buffer.Unpooled.buffer();
            target.codec().encode(buffer, (T) each);
            // Handled at once here with the server player; NeoForge sends it to the client
            // instead.
            target.handler().handle(target.codec().decode(buffer), () -> player);
        }
    }
}
