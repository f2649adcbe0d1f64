package com.zensalio.aeronauticsstructuretool.mixin.compat.letitwalk;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.*;
import java.util.UUID;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Job 13: the handler as the mixin adds it to the walker core's read. */
class WalkerCoreBlockEntityMixinTest {
    @Test
    void serverReadTakesTheCopyIdentityAndClientPacketLeavesItAlone() throws Exception {
        WalkerCoreBlockEntityMixin core = new WalkerCoreBlockEntityMixin() {
        };
        Method read = WalkerCoreBlockEntityMixin.class.getDeclaredMethod("createAeronauticsToolgun$restoreCopyIdentity",
                CompoundTag.class, HolderLookup.Provider.class, boolean.class, CallbackInfo.class);
        Field walkerId = WalkerCoreBlockEntityMixin.class.getDeclaredField("walkerId");
        read.setAccessible(true);
        walkerId.setAccessible(true);
        UUID copy = UUID.randomUUID();
        CompoundTag tag = new CompoundTag();
        tag.putUUID("AST_LetItWalkCopyId", copy);
        read.invoke(core, tag, null, true, new CallbackInfo("read", false));
        assertNull(walkerId.get(core));
        assertTrue(tag.contains("AST_LetItWalkCopyId"));
        read.invoke(core, tag, null, false, new CallbackInfo("read", false));
        assertEquals(copy, walkerId.get(core));
        assertFalse(tag.contains("AST_LetItWalkCopyId"));
    }
}
