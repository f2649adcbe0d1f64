package com.zensalio.aeronauticsstructuretool.mixin.compat.letitwalk;

import com.zensalio.aeronauticsstructuretool.compat.letitwalk.LetItWalkNbt;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restores the walker identity stored under the {@link LetItWalkNbt#COPY_ID} key
 * when the block entity is read on the server, then removes that key from the tag.
 */
@Pseudo
@Mixin(targets = "dev.letitwalk.content.WalkerCoreBlockEntity", remap = false)
abstract class WalkerCoreBlockEntityMixin {
    @Shadow
    private UUID walkerId;

    @Inject(method = "read", at = @At("TAIL"), remap = false)
    private void createAeronauticsToolgun$restoreCopyIdentity(
            CompoundTag tag,
            HolderLookup.Provider registries,
            boolean clientPacket,
            CallbackInfo ci
    ) {
        // Client sync packets are skipped, so only a server-side read with the key present
        // replaces the walker identity.
        if (!clientPacket && tag.hasUUID(LetItWalkNbt.COPY_ID)) {
            walkerId = tag.getUUID(LetItWalkNbt.COPY_ID);
            // Removing the key means a later read of this same tag object keeps the current
            // identity.
            tag.remove(LetItWalkNbt.COPY_ID);
        }
    }
}
