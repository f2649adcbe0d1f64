/*
 * Drives the mod end to end on a scripted server. Each test builds sub-levels with a given block
 * count at an x position, makes players use the container item on them and advances ticks. It then
 * checks the action bar, stored blueprints, remaining sub-levels, backup files and messages.
 * Messages are compared by the last word of their translation key. Before each test the config is
 * reset and let_it_walk is marked not loaded. After each test the server stop event is posted.
 */
package com.zensalio.aeronauticsstructuretool;

import static org.junit.jupiter.api.Assertions.*;

import com.zensalio.aeronauticsstructuretool.vehicle.container.*;
import dev.letitwalk.content.WalkerCoreBlockEntity;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Example;
import java.nio.file.Path;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

/** ../shared/JOBS.md from the mod's start. */
class JobsTest {
    @TempDir
    Path game;
    /**
     * The level every test builds its vehicles in, created with -64 and 320.
     */
    ServerLevel level = new ServerLevel(Example.SERVER, -64, 320);
    ServerPlayer player;

    @BeforeEach
    void start() {
        Example.start();
        ContainerCaptureConfig.SPEC.reset();
        // Tests that need walker links to count add let_it_walk themselves.
        ModList.get().loaded.clear();
        // Backups are written under this temporary game directory, in container-backups.
        FMLPaths.GAMEDIR.set(game);
        player = player(false);
    }

    @AfterEach
    void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(Example.SERVER));
    }

    ServerSubLevel vehicle(double x, int blocks) {
        return Example.subLevel(level, x, blocks);
    }

    ServerPlayer player(boolean creative) {
        ServerPlayer other = Example.player(level);
        other.creative = creative;
        return other;
    }

    static void use(ServerPlayer player, ServerSubLevel target) {
        Example.use(player, target.getPlot().getCenterBlock());
    }

    static List<String> messages(ServerPlayer player) {
        // The greedy pattern keeps only the text after the last dot or underscore, so
        // message.create_aeronautics_toolgun.place_failed compares as "failed".
        return player.messages.stream().map(message -> message.getString().replaceAll(".*[._]", "")).toList();
    }

    static boolean stored(ServerPlayer player) {
        return PortableContainerStorage.hasStoredBlueprint(player.getMainHandItem());
    }

    List<ServerSubLevel> sublevels() {
        return level.sable$getPlotContainer().getAllSubLevels();
    }

    /**
     * Places a block entity of the given type id on the body, offset along x from the plot center
     * and holding one UUID under key. The tag is returned so a test can add fields.
     */
    CompoundTag part(ServerSubLevel body, int offset, String id, String key, UUID value) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID(key, value);
        level.setBlockEntity(new BlockEntity(new BlockEntityType(ResourceLocation.parse(id)), body.getPlot().getCenterBlock().offset(offset, 0, 0), tag));
        return tag;
    }

    @Test
    void startRegistersConfigPayloadAndResources() {
        assertSame(ContainerCaptureConfig.SPEC, Example.CONTAINER.configs.get(net.neoforged.fml.config.ModConfig.Type.SERVER));
        assertNotNull(net.neoforged.neoforge.network.registration.PayloadRegistrar.TO_CLIENT.get(SyncContainerCapturePayload.TYPE));
        for (String name : "META-INF/neoforge.mods.toml create_aeronautics_toolgun.mixins.json assets/create_aeronautics_toolgun/lang/en_us.json".split(" ")) {
            assertNotNull(JobsTest.class.getResource("/" + name), name);
        }
    }

    @Test
    void timedPackingShowsProgressBacksUpAndReleasesTheVehicleLaidOutAsCaptured() {
        // hull and wing pack together as 40 blocks; apart stays behind, as the later sublevels
        // check shows.
        ServerSubLevel hull = vehicle(0, 30), wing = vehicle(31, 10), apart = vehicle(42.5, 1);
        use(player, hull);
        // After 15 standing ticks the bar shows 75 percent, the 40 blocks and a rate of 1.0.
        Example.tick(15);
        assertEquals(List.of(75, 40L, 1.0F), List.of(player.overlay.args()));
        // One more tick finishes the packing: the bar clears, the stack holds the blueprint and
        // only apart remains.
        Example.tick(1);
        assertEquals(List.of("", true, List.of(apart)), List.of(player.overlay.getString(), stored(player), sublevels()));
        // With backups off, the creative packing of apart writes no archive, so the folder holds
        // only the hull's archive.
        ContainerCaptureConfig.SPEC.set("backupCapturedVehicles", false);
        use(player(true), apart);
        stop();
        assertEquals(List.of(hull.getUniqueId() + ".excraft"), List.of(game.resolve("container-backups").toFile().list()));
        // The click at (500, 64, 0) anchors at (500.5, 65, 0.5), so the root starts at x 500.5 and
        // the wing keeps its 31-block offset at 531.5.
        Example.use(player, new BlockPos(500, 64, 0));
        ServerSubLevel root = sublevels().get(0);
        assertEquals(List.of(500.5, 531.5, false), List.of(root.boundingBox().minX(), sublevels().get(1).boundingBox().minX(), stored(player)));
        assertEquals(List.of(30L, 10L), sublevels().stream().map(s -> ContainerCaptureBlocks.countLive(level, List.of(s))).toList());
        // A receipt next to a stored blueprint blocks placement. The click goes to the service,
        // which answers with the recovery message and leaves the two placed sub-levels alone.
        ContainerCaptureReceipt.write(player.getMainHandItem(), hull.getUniqueId());
        PortableContainerStorage.store(player.getMainHandItem(), new CompoundTag());
        use(player, root);
        assertEquals(List.of(List.of("recovery"), 2), List.of(messages(player), sublevels().size()));
    }

    @Test
    void creativeOrUntimedPackingIsInstantAndTheBlockLimitHolds() {
        // Limit 30: the 31-block vehicle is refused with 31 and 30 as the message arguments. The
        // creative player packs the 30-block vehicle at once, and with timedCapture off the
        // survival player does too, so only the 31-block vehicle remains.
        ContainerCaptureConfig.SPEC.set("limitCaptureBlocks", true);
        ContainerCaptureConfig.SPEC.set("maxCaptureBlocks", 30);
        ServerPlayer creative = player(true);
        use(creative, vehicle(0, 31));
        use(creative, vehicle(100, 30));
        ContainerCaptureConfig.SPEC.set("timedCapture", false);
        use(player, vehicle(200, 30));
        assertEquals(List.of(List.of(31L, 30), true, true, 1), List.of(List.of(creative.messages.get(0).args()), stored(creative), stored(player), sublevels().size()));
    }

    @Test
    void sneakingDoublesSpeedAndWalkingReversesIt() {
        // Sneaking advances 2 a tick, and this packer is done within 6 ticks.
        player.setShiftKeyDown(true);
        use(player, vehicle(0, 30));
        Example.tick(6);
        ServerPlayer walker = player(false);
        use(walker, vehicle(100, 30));
        for (int tick = 1; tick <= 8; tick++) {
            // Moving 0.3 a tick gives a rate of 1 - 0.3 × 10 = -2, so progress stays clamped at 0
            // and the rate shown is negative.
            walker.setPos(0.3 * tick, 0, 0);
            Example.tick(1);
        }
        assertEquals(List.of(true, 0, true), List.of(stored(player), walker.overlay.args()[0], (float) walker.overlay.args()[2] < 0));
    }

    @Test
    void cancellingEndsTheSessionFreesTheVehicleAndPacksNothing() {
        List<String> reasons = new ArrayList<>();
        // Each trigger ends the session in its own way. The first message to the packer, or to
        // next in the last case, names the reason: released, changed, opened, reach, changed,
        // changed, changed, busy.
        for (int trigger = 0; trigger < 8; trigger++) {
            ServerSubLevel target = vehicle(trigger * 100, 30);
            ServerPlayer packer = player(false), next = player(false);
            use(packer, target);
            switch (trigger) {
                case 0 -> packer.stopUsingItem();
                case 1 -> packer.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, player.getMainHandItem());
                case 2 -> packer.containerMenu = new net.minecraft.world.inventory.AbstractContainerMenu() {};
                case 3 -> packer.lookDistance = 9;
                case 4 -> packer.kill();
                case 5 -> level.setBlock(target.getPlot().getCenterBlock(), BlockState.AIR, 3);
                // A new one-block sub-level beside the target changes the vehicle, so the session
                // ends as changed.
                case 6 -> vehicle(trigger * 100 - 2, 1);
                default -> use(next, target);
            }
            Example.tick(10);
            use(next, target);
            reasons.add(messages(trigger == 7 ? next : packer).get(0));
            // No case leaves the packer with a blueprint. Before the last case, next is never told
            // busy, so the vehicle was freed.
            assertFalse(stored(packer) || messages(next).contains("busy") && trigger < 7);
            next.stopUsingItem();
        }
        assertEquals(List.of("released", "changed", "opened", "reach", "changed", "changed", "changed", "busy"), reasons);
    }

    @Test
    void logoutDropsTheSessionLoginReportsItOnceAndStopDropsTheServersSessions() {
        ServerSubLevel target = vehicle(0, 30);
        ServerPlayer other = player(false);
        use(player, target);
        // Logging out frees the vehicle for another player. Of the two logins, only one reports
        // changed.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        use(other, target);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // The stop drops the other player's session, so 20 ticks later nothing is stored even
        // though that player is still using the item.
        stop();
        Example.tick(20);
        assertEquals(List.of(List.of("changed"), true, false), List.of(messages(player), other.isUsingItem(), stored(other)));
    }

    @Test
    void backupWriterPrunesOldestFirstAndASingleOversizedArchive() throws Exception {
        UUID first = UUID.randomUUID(), second = UUID.randomUUID();
        ContainerBackupWriter writer = new ContainerBackupWriter(game);
        // Budget 100: two 60-byte archives total 120, so the older one is pruned. The sleep
        // separates their modification times.
        writer.submit(first, new byte[60], 100);
        Thread.sleep(50);
        writer.submit(second, new byte[60], 100);
        writer.close();
        List<String> left = List.of(game.toFile().list());
        writer = new ContainerBackupWriter(game);
        // A single 101-byte archive exceeds 100 on its own and is removed too, leaving the folder
        // empty.
        writer.submit(first, new byte[101], 100);
        writer.close();
        assertEquals(List.of(List.of(second + ".excraft"), 0), List.of(left, game.toFile().list().length));
    }

    /** A walker core on the body, depending on the foot, with a leg from the body to the foot. */
    CompoundTag walker(ServerSubLevel body, int offset, ServerSubLevel foot, UUID walkerId) {
        // Each of joints, segments and rest gets one entry whose parent is the body and whose
        // child and id are the foot.
        CompoundTag core = new CompoundTag(), built = new CompoundTag(), leg = new CompoundTag();
        core.putUUID("walkerId", walkerId);
        for (String key : "joints segments rest".split(" ")) {
            CompoundTag entry = new CompoundTag();
            entry.putUUID("parent", body.getUniqueId());
            entry.putUUID("child", foot.getUniqueId());
            entry.putUUID("id", foot.getUniqueId());
            built.put(key, new ListTag());
            built.getList(key, 0).add(entry);
        }
        built.put("segOffsets", new CompoundTag());
        built.getCompound("segOffsets").putInt("n", 1);
        leg.put("built", built);
        core.put("legs", new ListTag());
        core.getList("legs", 0).add(leg);
        level.setBlockEntity(new WalkerCoreBlockEntity(body.getPlot().getCenterBlock().offset(offset, 0, 0), core, List.of(foot)));
        return core;
    }

    @Test
    void walkerLinksJoinFarBodiesOnlyWithTheModAndBadReferencesRefuseCaptureOrPlacement() {
        List<ServerSubLevel> parts = new ArrayList<>();
        // Nine three-block sub-levels 100 apart, too far apart for the gap, so only walker links
        // can join them.
        for (int x = 0; x < 900; x += 100) {
            parts.add(vehicle(x, 3));
        }
        UUID walkerId = UUID.randomUUID();
        // Parts 0, 3 and 6 carry a walker core linked to feet 1, 4 and 7, and each foot holds a
        // leg joint naming part 2, 5 or 8.
        for (int body = 0; body < 9; body += 3) {
            walker(parts.get(body), 0, parts.get(body + 1), walkerId);
            part(parts.get(body + 1), 0, "let_it_walk:leg_joint", "child", parts.get(body + 2).getUniqueId());
        }
        walker(parts.get(5), 0, parts.get(4), walkerId);
        // Without the mod, part 0 packs alone, since parts 1 and 2 remain at the end.
        use(player(true), parts.get(0));
        ModList.get().loaded.add("let_it_walk");
        ServerPlayer packer = player(true);
        use(packer, parts.get(3));
        // With the mod, parts 3, 4 and 5 pack together; placing them fails and the blueprint stays
        // on the stack.
        Example.use(packer, new BlockPos(0, 64, 0));
        CompoundTag outside = walker(parts.get(6), 0, parts.get(1), UUID.randomUUID());
        level.setBlockEntity(new WalkerCoreBlockEntity(parts.get(6).getPlot().getCenterBlock(), outside, List.of()));
        player.creative = true;
        // Part 6's core, rebuilt with no feet, makes this packing fail, leaving parts 1, 2, 6, 7
        // and 8.
        use(player, parts.get(6));
        assertEquals(List.of(List.of("failed"), List.of("failed"), true, List.of(1, 2, 6, 7, 8)),
                List.of(messages(player), messages(packer), stored(packer), sublevels().stream().map(parts::indexOf).toList()));
    }

    @Test
    void releasedWalkersGetFreshIdentitiesShiftedJointsAndRemappedControls() {
        ModList.get().loaded.add("let_it_walk");
        player.creative = true;
        ServerSubLevel body = vehicle(0, 3), foot = vehicle(100, 3);
        UUID walkerId = UUID.randomUUID();
        walker(body, 0, foot, walkerId);
        part(body, 1, "let_it_walk:pilot_controls", "linkedWalker", walkerId);
        part(body, 2, "let_it_walk:pilot_controls", "linkedWalker", UUID.randomUUID());
        part(foot, 0, "let_it_walk:jet_mount", "owner", walkerId).putBoolean("gripping", true);
        // The walker link pulls the foot in even though it is 100 away.
        use(player, body);
        player.setServerLevel(new ServerLevel(Example.SERVER, 200, 400));
        // Placement happens in a second level created with 200 and 400.
        Example.use(player, new BlockPos(0, 250, 0));
        List<CompoundTag> placed = player.serverLevel().blockEntities.values().stream().map(entity -> entity.saveWithoutMetadata(null)).toList();
        CompoundTag core = placed.stream().filter(tag -> tag.contains("legs")).findFirst().get();
        CompoundTag mount = placed.stream().filter(tag -> tag.contains("gripping")).findFirst().get();
        UUID copy = core.getUUID("AST_LetItWalkCopyId");
        assertNotEquals(walkerId, copy);
        // The core gets a fresh copy id; only the controls linked to this walker keep a link, now
        // to the copy. The jet mount stops gripping, its firing value is Long.MIN_VALUE, and one
        // warning is sent.
        assertEquals(List.of(List.of(copy), 72.0, false, Long.MIN_VALUE, List.of("warning")), List.of(
                placed.stream().filter(tag -> tag.contains("linkedWalker")).map(tag -> tag.getUUID("linkedWalker")).toList(),
                core.getList("legs", 10).getCompound(0).getCompound("built").getList("joints", 10).getCompound(0).getDouble("cpy"),
                mount.getBoolean("gripping"), mount.getLong("firing"), messages(player)));
    }
}
