/*
 * Carries packing progress from the server to the packing player's client and shows it on the
 * action bar. The codec writes the four fields as float, int, long, float and the private
 * constructor reads them back in that same order, so write and the constructor must change
 * together. register binds the type to that codec and the client handler under the version string
 * "1", for server-to-client sending only.
 */
package com.zensalio.aeronauticsstructuretool;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packing progress for the packing player's client; a total of 0 clears it.
 */
public record SyncContainerCapturePayload(float progress, int total, long blocks, float rate)
        implements CustomPacketPayload {
    public static final Type<SyncContainerCapturePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath(AeronauticsStructureToolMod.MODID, "sync_container_capture")
    );
    public static final StreamCodec<ByteBuf, SyncContainerCapturePayload> STREAM_CODEC =
            StreamCodec.ofMember(SyncContainerCapturePayload::write, SyncContainerCapturePayload::new);

    private SyncContainerCapturePayload(ByteBuf buffer) {
        // Java evaluates arguments left to right, so the reads follow the order that write uses.
        this(buffer.readFloat(), buffer.readInt(), buffer.readLong(), buffer.readFloat());
    }

    private void write(ByteBuf buffer) {
        buffer.writeFloat(progress).writeInt(total).writeLong(blocks).writeFloat(rate);
    }

    @Override
    public Type<SyncContainerCapturePayload> type() {
        return TYPE;
    }

    static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(TYPE, STREAM_CODEC, SyncContainerCapturePayload::handle);
    }

    /**
     * Client side: the share done, the blocks and the rate per tick on the action bar.
     */
    private static void handle(SyncContainerCapturePayload payload, IPayloadContext context) {
        // Example: progress 15 of total 20 gives round(100 × 15 / 20) = 75 percent. A total of 0
        // or less shows an empty message instead and skips the division. The true flag sends the
        // text to the action bar, not to chat.
        context.player().displayClientMessage(payload.total() <= 0 ? Component.empty() : Component.translatable(
                "message.create_aeronautics_toolgun.capture_progress",
                Math.round(100.0F * payload.progress() / payload.total()),
                payload.blocks(),
                payload.rate()
        ), true);
    }
}
