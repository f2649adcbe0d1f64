/*
 * Collects placement warnings as translated messages in the order they arrive, and sends each one
 * to the player as its own system message when show is called.
 */
package com.zensalio.aeronauticsstructuretool.blueprint.placement;

import java.util.*;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Warnings collected during a placement, shown to the player afterwards.
 */
public final class BlueprintPlacementDiagnostics {
    private final List<Component> warnings = new ArrayList<>();

    public void warn(String source, String message) {
        // source and message fill the two arguments of the warning text.
        warnings.add(Component.translatable("message.create_aeronautics_toolgun.place_warning", source, message));
    }

    public void show(ServerPlayer player) {
        warnings.forEach(player::sendSystemMessage);
    }
}
