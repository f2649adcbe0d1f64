/*
 * Checks that the mixin config lists the walker core mixin, then calls the mixin's read handler by
 * reflection on an anonymous subclass. When the third argument is true, walkerId stays null. When
 * it is false, the handler takes the copy UUID from the tag and removes the key.
 */
package com.zensalio.aeronauticsstructuretool.mixin.compat.letitwalk;

import java.util.*;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.*;

/** Job 13: the handler the mixin adds to the walker core's read. */
class WalkerCoreBlockEntityMixinTest {
    @Test
    void serverReadTakesTheCopyIdentityAndClientPacketLeavesItAlone() throws Exception {
        WalkerCoreBlockEntityMixin core = new WalkerCoreBlockEntityMixin() {};
        var config = getClass().getResourceAsStream("/create_aeronautics_toolgun.mixins.json").readAllBytes();
        Assertions.assertTrue(new String(config).contains("\"compat.letitwalk.WalkerCoreBlockEntityMixin\""));
        var read = WalkerCoreBlockEntityMixin.class.getDeclaredMethods()[0];
        var walkerId = WalkerCoreBlockEntityMixin.class.getDeclaredField("walkerId");
        read.setAccessible(true);
        walkerId.setAccessible(true);
        CompoundTag tag = new CompoundTag();
        tag.putUUID("AST_LetItWalkCopyId", UUID.randomUUID());
        // The UUID is read back from the tag, so the final comparison uses exactly the value that
        // was stored.
        UUID copy = tag.getUUID("AST_LetItWalkCopyId");
        read.invoke(core, tag, null, true, null);
        Assertions.assertEquals(null, walkerId.get(core));
        read.invoke(core, tag, null, false, null);
        Assertions.assertEquals(List.of(copy, false), List.of(walkerId.get(core), tag.contains("AST_LetItWalkCopyId")));
    }
}
