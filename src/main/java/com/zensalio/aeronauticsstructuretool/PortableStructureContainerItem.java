/*
 * Packs a connected vehicle into the held stack and lays it back out from there. useOn sends a
 * server-side click to place when the stack holds a blueprint and carries no capture receipt; any
 * other click goes to the capture service, which later calls captureVehicle with the collected
 * sub-levels. captureVehicle saves every sub-level relative to the root and queues a compressed
 * backup. It then marks the stack with a receipt, removes the originals, stores the blueprint and
 * drops the receipt. place reads the blueprint back, creates new sub-levels around the clicked
 * block, loads their plots and empties the stack.
 */
package com.zensalio.aeronauticsstructuretool;

import com.zensalio.aeronauticsstructuretool.blueprint.geometry.PlotBlockTransform;
import com.zensalio.aeronauticsstructuretool.blueprint.model.*;
import com.zensalio.aeronauticsstructuretool.blueprint.placement.BlueprintPlacementDiagnostics;
import com.zensalio.aeronauticsstructuretool.compat.letitwalk.*;
import com.zensalio.aeronauticsstructuretool.vehicle.container.*;

import dev.ryanhcode.sable.api.sublevel.*;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;

import java.io.*;
import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

/**
 * The portable vehicle container: used empty on a vehicle it packs it, used filled on a block it places it.
 */
public final class PortableStructureContainerItem extends Item {
    private final ContainerCaptureService service;

    public PortableStructureContainerItem(Properties properties, ContainerCaptureService service) {
        super(properties);
        this.service = service;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is one hour at 20 ticks a second, so the use action does not run out by
        // itself while a timed packing is in progress.
        return 72000;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getPlayer() instanceof ServerPlayer player)) {
            // On the client nothing is done; all packing and placing happens for the server
            // player.
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.getItemInHand();
        // A pending receipt goes to the service, which answers it with the recovery message.
        if (PortableContainerStorage.hasStoredBlueprint(stack) && !ContainerCaptureReceipt.placementBlocked(stack)) {
            place(player, stack, context.getClickedPos());
        } else {
            service.begin(player, context, this);
        }
        // CONSUME is returned on both paths, whether the click placed or was handed to the
        // service.
        return InteractionResult.CONSUME;
    }

    /**
     * The backup is queued before anything is removed; the receipt marks the stack until the blueprint is stored.
     */
    public void captureVehicle(ServerLevel level, ServerPlayer player, ItemStack stack, ServerSubLevel root,
            List<ServerSubLevel> structures, long blocks, double completed) throws IOException {
        CapturePlan plan = new CapturePlan(structures.stream().map(CapturePlan.Entry::new).toList());
        // Runs before any save, backup or removal, so if it throws, the vehicle is left untouched.
        LetItWalkBlueprintCompat.validateCapture(plan);
        ListTag sublevels = new ListTag();
        for (CapturePlan.Entry entry : plan.sublevels()) {
            // Each position is saved relative to the root's, so the root, when it is in the list,
            // saves at offset zero.
            sublevels.add(SavedSubLevelBlueprint.save(entry.subLevel(), root, level));
        }
        CompoundTag blueprint = new CompoundTag();
        blueprint.put(SavedSubLevelBlueprint.SUBLEVELS, sublevels);
        ByteArrayOutputStream archive = new ByteArrayOutputStream();
        // The compressed bytes go only to the backup; the stack stores the uncompressed tag.
        NbtIo.writeCompressed(blueprint, archive);
        // If this throws, nothing has been removed yet and no receipt has been written.
        service.backup(root.getUniqueId(), archive.toByteArray());

        // Written before removal so that a failure between removal and storing leaves a marked
        // stack. useOn then refuses to place from it and hands the click to the service.
        ContainerCaptureReceipt.write(stack, root.getUniqueId());
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        for (CapturePlan.Entry entry : plan.sublevels()) {
            container.removeSubLevel(entry.subLevel(), SubLevelRemovalReason.REMOVED);
        }
        // The receipt is dropped only after the blueprint is on the stack, so at no moment is the
        // stack missing both.
        PortableContainerStorage.store(stack, blueprint);
        ContainerCaptureReceipt.clear(stack);
    }

    /**
     * A refused walker blueprint places nothing and keeps the vehicle in the container.
     */
    private void place(ServerPlayer player, ItemStack stack, BlockPos clicked) {
        ServerLevel level = player.serverLevel();
        BlueprintPlacementDiagnostics diagnostics = new BlueprintPlacementDiagnostics();
        try {
            List<SavedSubLevelBlueprint> saved = SavedSubLevelBlueprint.read(PortableContainerStorage.blueprint(stack));
            // Walker plot preparation happens only when the let_it_walk mod is loaded; otherwise
            // the plots load unchanged.
            LetItWalkPlacement walkers = ModList.get().isLoaded("let_it_walk") ? new LetItWalkPlacement(saved) : null;
            ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
            Vec3 anchor = Vec3.atBottomCenterOf(clicked.above());
            // Every sub-level is allocated before any plot loads, so preparePlot can map saved ids
            // to new sub-levels that come later in the list.
            Map<UUID, LoadedSubLevel> loaded = new HashMap<>();
            for (SavedSubLevelBlueprint sublevel : saved) {
                // Keyed by the id saved at capture; the lookup below uses the same key.
                loaded.put(sublevel.blueprintId(), sublevel.allocate(container, anchor, level));
            }
            for (SavedSubLevelBlueprint sublevel : saved) {
                // The copy keeps preparePlot's edits out of the record's own tag.
                CompoundTag plot = sublevel.plotTag().copy();
                if (walkers != null) {
                    walkers.preparePlot(plot, diagnostics, loaded);
                }
                // The target origin includes the vertical shift chosen in allocate, so blocks land
                // inside the build height.
                PlotBlockTransform.placement(loaded.get(sublevel.blueprintId())).load(level, plot);
            }
            // The stack is emptied only after every plot has loaded; an IOException before this
            // point keeps the blueprint on the stack.
            PortableContainerStorage.clear(stack);
            diagnostics.show(player);
        } catch (IOException exception) {
            // The exception text becomes the argument of the failure message.
            player.sendSystemMessage(Component.translatable("message.create_aeronautics_toolgun.place_failed", exception.getMessage()));
        }
    }
}
