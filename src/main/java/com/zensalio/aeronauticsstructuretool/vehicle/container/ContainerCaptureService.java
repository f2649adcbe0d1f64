/*
 * Runs timed sessions that pack a connected group of sublevels into a portable container item, one
 * session per player. begin checks the item, the target and the reach, counts the blocks, applies
 * the limit, and registers a Session together with reservations on every target, so two sessions
 * never share a structure. A zero-tick session completes at once. On each server tick, tick
 * rechecks every session, advances progress from sneaking and smoothed movement, recompares the
 * structure set, syncs the client and completes the session when progress reaches the total.
 * release undoes the reservations, the persistent interrupted flag and the item use. The logout,
 * login and server-stop handlers clean up what is left.
 */
package com.zensalio.aeronauticsstructuretool.vehicle.container;

import com.zensalio.aeronauticsstructuretool.AeronauticsStructureToolMod;
import com.zensalio.aeronauticsstructuretool.PortableStructureContainerItem;
import com.zensalio.aeronauticsstructuretool.SyncContainerCapturePayload;
import com.zensalio.aeronauticsstructuretool.blueprint.capture.ConnectedSubLevelCollector;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ContainerCaptureService {
    /**
     * begin and the tick recheck use the same gap, so the sets they compare are gathered the same
     * way.
     */
    public static final double CONNECTED_GAP = 1.0D;

    /**
     * Keyed by player UUID, so a player has at most one running session.
     */
    private final Map<UUID, Session> sessions = new HashMap<>();
    /**
     * Reservations held by all sessions. A Target pairs a level with an id, so the same UUID in
     * different levels does not clash.
     */
    private final Set<Target> reserved = new HashSet<>();
    /**
     * A persistent-data key that is set while a session runs. logout leaves it in place, so login
     * can tell a returning player that the capture was cut off.
     */
    private static final String INTERRUPTED = "AstContainerCaptureInProgress";
    /**
     * Created on the first backup and nulled on server stop, so a later server run creates a new
     * writer.
     */
    private ContainerBackupWriter backups;

    /**
     * Does nothing when backups are disabled. fail reports a
     * ContainerBackupWriter.QueueFullException to the player as "backup_busy".
     */
    public void backup(UUID vehicleId, byte[] archive) throws IOException {
        if (!ContainerCaptureConfig.backupsEnabled()) {
            return;
        }
        if (backups == null) {
            backups = new ContainerBackupWriter(FMLPaths.GAMEDIR.get().resolve("container-backups"));
        }
        backups.submit(
                vehicleId,
                archive,
                ContainerCaptureConfig.backupMaximumBytes()
        );
    }

    public void begin(
            ServerPlayer player,
            UseOnContext context,
            PortableStructureContainerItem item
    ) {
        // A repeated use while a session is running is ignored without a message.
        if (sessions.containsKey(player.getUUID())) {
            return;
        }
        ItemStack stack = player.getItemInHand(context.getHand());
        if (ContainerCaptureReceipt.placementBlocked(stack)) {
            message(player, "recovery");
            return;
        }
        try {
            // Only a single, still-empty container can start a capture.
            if (stack.getCount() != 1
                    || PortableContainerStorage.hasStoredBlueprint(stack)) {
                message(player, "item_changed");
                return;
            }
            ServerLevel level = player.serverLevel();
            // The clicked block must lie inside a server sublevel, and that sublevel becomes the
            // root of the capture.
            if (!(Sable.HELPER.getContaining(level, context.getClickedPos()) instanceof ServerSubLevel root)) {
                message(player, "target_changed");
                return;
            }
            List<ServerSubLevel> connected = ConnectedSubLevelCollector.collect(
                    level,
                    root,
                    CONNECTED_GAP
            );
            List<Target> targets = connected.stream()
                    .map(sub -> new Target(level, sub.getUniqueId()))
                    .toList();
            // Any overlap with another session's reservations rejects the whole capture.
            if (targets.stream().anyMatch(reserved::contains)) {
                message(player, "busy");
                return;
            }

            // The target is picked again from the player's own view. The block looked at must
            // belong to the same root as the clicked block.
            HitResult hit = player.pick(player.blockInteractionRange(), 1.0F, false);
            if (!(hit instanceof BlockHitResult blockHit)
                    || hit.getType() != HitResult.Type.BLOCK
                    || Sable.HELPER.getContaining(level, blockHit.getBlockPos()) != root) {
                message(player, "out_of_reach");
                return;
            }
            // The count is fixed here. The tick recheck cancels the session if the live count
            // later differs from it.
            long blocks = ContainerCaptureBlocks.countLive(level, connected);
            // Throws ContainerCaptureLimitException, which the catch below passes to fail so the
            // message can show the numbers.
            ContainerCaptureConfig.checkBlockLimit(blocks);
            int ticks = ContainerCaptureConfig.durationTicks(blocks, player);
            Session session = new Session(
                    player,
                    level,
                    context.getHand(),
                    stack,
                    stack.copy(),
                    item,
                    root,
                    connected,
                    targets,
                    blocks,
                    ticks
            );
            // The session and its reservations are registered before sync and any instant
            // completion. If either of those throws, the catch can then find the session and
            // release it.
            sessions.put(player.getUUID(), session);
            reserved.addAll(targets);
            player.getPersistentData().putBoolean(INTERRUPTED, true);
            player.startUsingItem(context.getHand());
            sync(session);
            // A session with zero ticks (timer off, or a creative player) completes inside this
            // call. If complete throws, release is skipped here and the catch removes and releases
            // the session.
            if (ticks == 0) {
                complete(session);
                release(session);
                sessions.remove(player.getUUID());
            }
        } catch (Exception exception) {
            // The session is absent when the exception came before registration, and then there is
            // nothing to release.
            Session session = sessions.remove(player.getUUID());
            if (session != null) {
                release(session);
            }
            fail(player, exception);
        }
    }

    @SubscribeEvent
    public void tick(ServerTickEvent.Post event) {
        // The explicit iterator allows sessions to be removed during the loop. Sessions that
        // belong to another server are skipped.
        Iterator<Session> iterator = sessions.values().iterator();
        while (iterator.hasNext()) {
            Session session = iterator.next();
            if (session.level.getServer() != event.getServer()) {
                continue;
            }
            try {
                String invalid = validate(session);
                if (invalid != null) {
                    iterator.remove();
                    release(session);
                    message(session.player, invalid);
                    continue;
                }

                session.elapsed++;
                Vec3 movement = session.player.position().subtract(session.lastPosition);
                session.lastPosition = session.player.position();
                // Smooths horizontal speed with a factor of 0.35 and ignores vertical motion. For
                // example, starting from 0 and moving 0.2 blocks per tick gives 0.07, then 0.07 +
                // (0.2 - 0.07) * 0.35 = 0.1155.
                session.movementSpeed += (Math.sqrt(movement.x * movement.x + movement.z * movement.z)
                        - session.movementSpeed) * 0.35D;
                // Progress advances before the reach check. The value returned is kept as the rate
                // shown to the client.
                session.rate = (float) session.progress.advance(
                        session.player.isShiftKeyDown(),
                        session.movementSpeed,
                        session.total
                );

                HitResult hit = session.player.pick(session.player.blockInteractionRange(), 1.0F, false);
                if (!(hit instanceof BlockHitResult blockHit)
                        || hit.getType() != HitResult.Type.BLOCK
                        || Sable.HELPER.getContaining(session.level, blockHit.getBlockPos()) != session.root) {
                    iterator.remove();
                    release(session);
                    message(session.player, "out_of_reach");
                    continue;
                }

                // Rechecks every 10 ticks, and always on the tick that would complete, so a
                // capture never finishes on a stale set. The lists are compared as sets, so their
                // order does not matter, and the live block count must equal the starting count
                // exactly.
                if (session.elapsed % 10 == 0 || session.progress.completed() >= session.total) {
                    List<ServerSubLevel> current = ConnectedSubLevelCollector.collectLoaded(
                            session.level,
                            session.root,
                            CONNECTED_GAP
                    );
                    if (!new HashSet<>(current).equals(new HashSet<>(session.structures))
                            || ContainerCaptureBlocks.countLive(session.level, current) != session.blocks) {
                        iterator.remove();
                        release(session);
                        message(session.player, "target_changed");
                        continue;
                    }
                }
                // Sends progress every 4 ticks. The final state is not sent, because release sends
                // a zeroed payload.
                if (session.elapsed % 4 == 0) {
                    sync(session);
                }
                if (session.progress.completed() >= session.total) {
                    // The session is removed before complete runs. If complete throws, the catch
                    // finds no map entry and does not call iterator.remove a second time, which
                    // would throw IllegalStateException.
                    iterator.remove();
                    complete(session);
                    release(session);
                }
            } catch (Exception exception) {
                if (sessions.containsKey(session.player.getUUID())) {
                    iterator.remove();
                }
                release(session);
                fail(session.player, exception);
            }
        }
    }

    /**
     * Runs the checks in order and returns the reason key of the first failure, or null if all
     * pass.
     */
    private static String validate(Session session) {
        ServerPlayer player = session.player;
        if (!player.isAlive()
                || player.hasDisconnected()
                || player.serverLevel() != session.level) {
            return "player_changed";
        }
        // The identity check requires the same stack object to still be in the hand. matches
        // compares its contents with the copy taken at the start.
        if (player.getItemInHand(session.hand) != session.stack
                || !ItemStack.matches(session.stack, session.initial)) {
            return "item_changed";
        }
        if (!player.isUsingItem() || player.getUsedItemHand() != session.hand) {
            return "released";
        }
        ServerSubLevelContainer container = SubLevelContainer.getContainer(session.level);
        // Every sublevel must still be the very instance that the level's container returns for
        // its id. A missing container counts as a changed target.
        if (container == null || session.structures.stream().anyMatch(
                sub -> container.getSubLevel(sub.getUniqueId()) != sub)) {
            return "target_changed";
        }
        // Opening any menu other than the player's own inventory cancels the capture.
        if (player.containerMenu != player.inventoryMenu) {
            return "menu_opened";
        }
        return null;
    }

    private static void complete(Session session) throws Exception {
        session.item.captureVehicle(
                session.level,
                session.player,
                session.stack,
                session.root,
                session.structures,
                session.blocks,
                session.progress.completed()
        );
    }

    /**
     * Does not remove the session from the map, so each caller does that itself. The zeroed
     * payload clears the progress display on the client.
     */
    private void release(Session session) {
        reserved.removeAll(session.targets);
        session.player.getPersistentData().remove(INTERRUPTED);
        session.player.stopUsingItem();
        PacketDistributor.sendToPlayer(
                session.player,
                new SyncContainerCapturePayload(0.0F, 0, 0L, 0.0F)
        );
    }

    /**
     * Sends progress as a float together with the total ticks, the block count and the current
     * rate.
     */
    private static void sync(Session session) {
        PacketDistributor.sendToPlayer(
                session.player,
                new SyncContainerCapturePayload(
                        (float) session.progress.completed(),
                        session.total,
                        session.blocks,
                        session.rate
                )
        );
    }

    /**
     * Drops only the session and its reservations. There is no release here, so the interrupted
     * flag stays in persistent data for login to find.
     */
    @SubscribeEvent
    public void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        Session session = sessions.remove(event.getEntity().getUUID());
        if (session != null) {
            reserved.removeAll(session.targets);
            AeronauticsStructureToolMod.LOGGER.info(
                    "Container capture cancelled on logout for {}",
                    event.getEntity().getUUID()
            );
        }
    }

    /**
     * Clears the flag left by an interrupted session and tells the player the capture was
     * cancelled.
     */
    @SubscribeEvent
    public void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBoolean(INTERRUPTED)) {
            player.getPersistentData().remove(INTERRUPTED);
            message(player, "player_changed");
        }
    }

    @SubscribeEvent
    public void stopped(ServerStoppedEvent event) {
        // Only the sessions and reservations of the stopping server are removed. An error while
        // closing the backups is logged rather than thrown.
        sessions.values().removeIf(session -> session.level.getServer() == event.getServer());
        reserved.removeIf(target -> target.level.getServer() == event.getServer());
        if (backups != null) {
            try {
                backups.close();
            } catch (IOException exception) {
                AeronauticsStructureToolMod.LOGGER.error(
                        "Failed to finish container backups on shutdown",
                        exception
                );
            }
            backups = null;
        }
    }

    /**
     * The reason is appended to the translation key. The method also stops item use and clears the
     * client display, so both rejections and cancellations use it.
     */
    private static void message(ServerPlayer player, String reason) {
        player.stopUsingItem();
        PacketDistributor.sendToPlayer(
                player,
                new SyncContainerCapturePayload(0.0F, 0, 0L, 0.0F)
        );
        player.sendSystemMessage(Component.translatable(
                "message.create_aeronautics_toolgun.capture_" + reason
        ));
    }

    /**
     * A limit exception is reported with its counts and is not logged. Any other exception is
     * logged first.
     */
    private static void fail(ServerPlayer player, Exception exception) {
        if (exception instanceof ContainerCaptureLimitException limit) {
            player.stopUsingItem();
            PacketDistributor.sendToPlayer(
                    player,
                    new SyncContainerCapturePayload(0.0F, 0, 0L, 0.0F)
            );
            player.sendSystemMessage(Component.translatable(
                    "message.create_aeronautics_toolgun.capture_block_limit",
                    limit.blocks(),
                    limit.maximum()
            ));
            return;
        }
        AeronauticsStructureToolMod.LOGGER.error(
                "Container capture failed for {}",
                player.getUUID(),
                exception
        );
        // Picks the key in this order: a full backup queue gives "backup_busy", then a pending
        // receipt in either hand gives "recovery", and anything else gives "failed".
        message(
                player,
                exception instanceof ContainerBackupWriter.QueueFullException
                        ? "backup_busy"
                        : ContainerCaptureReceipt.pending(player.getMainHandItem())
                        || ContainerCaptureReceipt.pending(player.getOffhandItem())
                        ? "recovery"
                        : "failed"
        );
    }

    /**
     * The reserved set relies on record equality over the level and the id.
     */
    private record Target(ServerLevel level, UUID id) {
    }

    /**
     * Per-player capture state. begin creates it and tick updates it.
     */
    private static final class Session {
        final ServerPlayer player;
        final ServerLevel level;
        final InteractionHand hand;
        final ItemStack stack;
        /**
         * A copy taken at the start, which validate compares with the live stack's contents.
         */
        final ItemStack initial;
        final PortableStructureContainerItem item;
        final ServerSubLevel root;
        final List<ServerSubLevel> structures;
        final List<Target> targets;
        final long blocks;
        /**
         * The tick count that progress must reach before the capture completes.
         */
        final int total;
        int elapsed;
        final ContainerCaptureProgress progress = new ContainerCaptureProgress();
        Vec3 lastPosition;
        double movementSpeed;
        float rate;

        Session(
                ServerPlayer player,
                ServerLevel level,
                InteractionHand hand,
                ItemStack stack,
                ItemStack initial,
                PortableStructureContainerItem item,
                ServerSubLevel root,
                List<ServerSubLevel> structures,
                List<Target> targets,
                long blocks,
                int total
        ) {
            this.player = player;
            this.level = level;
            this.hand = hand;
            this.stack = stack;
            this.initial = initial;
            this.item = item;
            this.root = root;
            this.structures = List.copyOf(structures);
            this.targets = List.copyOf(targets);
            this.blocks = blocks;
            this.total = total;
            this.lastPosition = player.position();
            // The rate starts at 2 when sneaking and 1 otherwise, until the first advance replaces
            // it.
            this.rate = player.isShiftKeyDown() ? 2.0F : 1.0F;
        }
    }
}
