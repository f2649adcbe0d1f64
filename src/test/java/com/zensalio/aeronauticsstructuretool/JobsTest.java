package com.zensalio.aeronauticsstructuretool;

import static org.junit.jupiter.api.Assertions.*;

import com.zensalio.aeronauticsstructuretool.vehicle.container.*;
import dev.letitwalk.content.WalkerCoreBlockEntity;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import host.Example;
import java.nio.file.*;
import java.util.*;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of ../shared/JOBS.md, driven from the mod's start. */
class JobsTest {
    static final String KEY = "message.create_aeronautics_toolgun.capture_";
    @TempDir
    Path game;
    ServerLevel level;
    ServerPlayer player;

    @BeforeEach
    void start() {
        Example.start();
        ContainerCaptureConfig.SPEC.reset();
        ModList.get().loaded.clear();
        FMLPaths.GAMEDIR.set(game);
        level = new ServerLevel(Example.SERVER, -64, 320);
        player = Example.player(level);
    }

    @AfterEach
    void stop() {
        post(null);
    }

    static void post(Event event) {
        NeoForge.EVENT_BUS.post(event == null ? new ServerStoppedEvent(Example.SERVER) : event);
    }

    ServerSubLevel vehicle(double x, int blocks) {
        return Example.subLevel(level, x, 70, 0, blocks);
    }

    ServerPlayer creative() {
        ServerPlayer creative = Example.player(level);
        creative.creative = true;
        return creative;
    }

    static void use(ServerPlayer player, ServerSubLevel target) {
        Example.use(player, target.getPlot().getCenterBlock());
    }

    static List<String> messages(ServerPlayer player) {
        return player.messages.stream().map(message -> message.getString().replace(KEY, "")).toList();
    }

    static boolean stored(ServerPlayer player) {
        return PortableContainerStorage.hasStoredBlueprint(player.getMainHandItem());
    }

    List<ServerSubLevel> sublevels() {
        return SubLevelContainer.getContainer(level).getAllSubLevels();
    }

    CompoundTag part(ServerSubLevel body, int offset, String id, String key, UUID value) {
        CompoundTag tag = new CompoundTag();
        tag.putUUID(key, value);
        level.setBlockEntity(new BlockEntity(new BlockEntityType(ResourceLocation.parse(id)), body.getPlot().getCenterBlock().offset(offset, 0, 0), tag));
        return tag;
    }

    @Test
    void startRegistersConfigItemPayloadAndResources() throws Exception {
        assertSame(ContainerCaptureConfig.SPEC, Example.CONTAINER.configs.get(net.neoforged.fml.config.ModConfig.Type.SERVER));
        assertSame(AeronauticsStructureToolMod.PORTABLE_STRUCTURE_CONTAINER.get(), net.neoforged.neoforge.registries.DeferredRegister.REGISTERED
                .get(ResourceLocation.parse("create_aeronautics_toolgun:portable_structure_container")));
        assertNotNull(net.neoforged.neoforge.network.registration.PayloadRegistrar.TO_CLIENT.get(SyncContainerCapturePayload.TYPE));
        String resources = "";
        for (String name : List.of("META-INF/neoforge.mods.toml", "create_aeronautics_toolgun.mixins.json", "assets/create_aeronautics_toolgun/lang/en_us.json")) {
            resources += new String(getClass().getClassLoader().getResourceAsStream(name).readAllBytes());
        }
        for (String key : "mixins.json\" compat.letitwalk.WalkerCoreBlockEntityMixin recovery\" item_changed\" target_changed\" busy\" out_of_reach\" player_changed\" released\" menu_opened\" block_limit\" backup_busy\" failed\" progress\"".split(" ")) {
            assertTrue(resources.contains(key), key);
        }
    }

    @Test
    void timedPackingShowsProgressThenStoresTheVehicleWithinOneBlock() {
        ServerSubLevel hull = vehicle(0, 30), wing = vehicle(31, 10), apart = vehicle(42.5, 1);
        use(player, hull);
        Example.tick(15);
        assertEquals(List.of(75, 40L, "1.0"), List.of(player.overlay.args()));
        Example.tick(1);
        assertEquals("", player.overlay.getString());
        assertTrue(stored(player) && !player.isUsingItem() && player.messages.isEmpty());
        assertEquals(List.of(apart), sublevels());
    }

    @Test
    void creativeOrUntimedPackingIsInstant() {
        use(creative(), vehicle(0, 30));
        ContainerCaptureConfig.SPEC.set("timedCapture", false);
        use(player, vehicle(100, 30));
        assertTrue(stored(player) && sublevels().isEmpty());
    }

    @Test
    void sneakingDoublesSpeedAndWalkingReversesIt() {
        player.setShiftKeyDown(true);
        use(player, vehicle(0, 30));
        Example.tick(6);
        ServerPlayer walker = Example.player(level);
        use(walker, vehicle(100, 30));
        for (int tick = 1; tick <= 8; tick++) {
            walker.setPos(0.3 * tick, 0, 0);
            Example.tick(1);
        }
        assertTrue(stored(player) && walker.isUsingItem() && walker.overlay.args()[0].equals(0));
        assertTrue(Float.parseFloat((String) walker.overlay.args()[2]) < 0);
    }

    @Test
    void cancellingEndsTheSessionFreesTheVehicleAndPacksNothing() {
        Map<BiConsumer<ServerPlayer, ServerSubLevel>, String> cases = new LinkedHashMap<>();
        cases.put((p, v) -> p.stopUsingItem(), "released");
        cases.put((p, v) -> p.setItemInHand(InteractionHand.MAIN_HAND, Example.player(level).getMainHandItem()), "item_changed");
        cases.put((p, v) -> p.containerMenu = new net.minecraft.world.inventory.AbstractContainerMenu() {}, "menu_opened");
        cases.put((p, v) -> p.lookDistance = 9, "out_of_reach");
        cases.put((p, v) -> p.kill(), "player_changed");
        cases.put((p, v) -> p.setServerLevel(new ServerLevel(Example.SERVER, 0, 256)), "player_changed");
        cases.put((p, v) -> level.setBlock(v.getPlot().getCenterBlock().above(), new BlockState("stone"), 3), "target_changed");
        cases.put((p, v) -> level.setBlock(v.getPlot().getCenterBlock().offset(1, 0, 0), BlockState.AIR, 3), "target_changed");
        cases.put((p, v) -> vehicle(v.logicalPose().position().x - 2, 1), "target_changed");
        cases.put((p, v) -> sublevels().remove(v), "target_changed");
        int x = 0;
        for (var cancel : cases.entrySet()) {
            ServerSubLevel target = vehicle(x += 100, 30);
            ServerPlayer packer = Example.player(level), next = Example.player(level);
            use(packer, target);
            cancel.getKey().accept(packer, target);
            Example.tick(10);
            assertEquals(List.of(cancel.getValue()), messages(packer));
            assertFalse(packer.isUsingItem() || stored(packer));
            use(next, target);
            assertEquals(List.of(), messages(next).stream().filter("busy"::equals).toList());
            next.stopUsingItem();
            Example.tick(1);
        }
        use(player, sublevels().get(0));
        ServerPlayer second = Example.player(level);
        use(second, sublevels().get(0));
        assertEquals(List.of("busy"), messages(second));
        assertTrue(player.isUsingItem());
    }

    @Test
    void logoutDropsTheSessionLoginReportsItOnceAndStopDropsTheServersSessions() {
        ServerSubLevel target = vehicle(0, 30);
        ServerPlayer other = Example.player(level);
        use(player, target);
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        use(other, target);
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(List.of("player_changed"), messages(player));
        assertTrue(other.isUsingItem());
        post(null);
        Example.tick(20);
        assertFalse(stored(other));
        assertEquals(List.of(target), sublevels());
    }

    @Test
    void blockLimitRefusesLargerVehiclesEvenInCreative() {
        ContainerCaptureConfig.SPEC.set("limitCaptureBlocks", true);
        ContainerCaptureConfig.SPEC.set("maxCaptureBlocks", 5);
        player.creative = true;
        use(player, vehicle(0, 6));
        use(player, vehicle(100, 5));
        assertEquals(List.of("block_limit"), messages(player));
        assertArrayEquals(new Object[] {6L, 5}, player.messages.get(0).args());
        assertTrue(stored(player));
    }

    @Test
    void backupsAreWrittenPerVehicleUnlessDisabled() throws Exception {
        ServerSubLevel target = vehicle(0, 3);
        use(creative(), target);
        ContainerCaptureConfig.SPEC.set("backupCapturedVehicles", false);
        player.creative = true;
        use(player, vehicle(100, 3));
        post(null);
        assertTrue(stored(player));
        try (var files = Files.list(game.resolve("container-backups"))) {
            assertEquals(List.of(target.getUniqueId() + ".excraft"), files.map(file -> file.getFileName().toString()).toList());
        }
    }

    @Test
    void releasePlacesTheSameBlocksLaidOutAsCapturedAndAPendingReceiptBlocksIt() {
        player.creative = true;
        ServerSubLevel hull = vehicle(0, 30);
        vehicle(31, 10);
        UUID owner = part(hull, 0, "minecraft:chest", "Owner", UUID.randomUUID()).getUUID("Owner");
        use(player, hull);
        Example.use(player, new BlockPos(500, 64, 0));
        ServerSubLevel root = sublevels().get(0), wing = sublevels().get(1);
        assertEquals(List.of(500.5, 31.0), List.of(root.boundingBox().minX(), wing.boundingBox().minX() - root.boundingBox().minX()));
        assertEquals(List.of(30L, 10L), sublevels().stream().map(s -> ContainerCaptureBlocks.countLive(level, List.of(s))).toList());
        assertEquals(owner, level.getBlockEntity(root.getPlot().getCenterBlock()).saveWithoutMetadata(null).getUUID("Owner"));
        assertFalse(stored(player));
        ContainerCaptureReceipt.write(player.getMainHandItem(), owner);
        PortableContainerStorage.store(player.getMainHandItem(), new CompoundTag());
        use(player, root);
        assertEquals(List.of("recovery"), messages(player));
        assertEquals(2, sublevels().size());
    }

    /** A walker core on the body, depending on the foot, with one leg from the body to the foot. */
    CompoundTag walker(ServerSubLevel body, ServerSubLevel foot, UUID walkerId, int segments) {
        CompoundTag core = new CompoundTag(), built = new CompoundTag(), leg = new CompoundTag();
        core.putUUID("walkerId", walkerId);
        for (String list : new String[] {"joints", "segments", "rest", "legs"}) {
            (list.equals("legs") ? core : built).put(list, new ListTag());
            (list.equals("legs") ? core : built).getList(list, 0).add(list.equals("legs") ? leg : new CompoundTag());
        }
        built.getList("joints", 10).getCompound(0).putUUID("parent", body.getUniqueId());
        built.getList("joints", 10).getCompound(0).putUUID("child", foot.getUniqueId());
        built.getList("segments", 10).getCompound(0).putUUID("id", foot.getUniqueId());
        built.put("segOffsets", new CompoundTag());
        built.getCompound("segOffsets").putInt("n", segments);
        leg.put("built", built);
        level.setBlockEntity(new WalkerCoreBlockEntity(body.getPlot().getCenterBlock(), core, List.of(foot)));
        return core;
    }

    @Test
    void walkerLinksJoinFarBodiesOnlyWithTheModLoaded() {
        List<List<ServerSubLevel>> walkers = new ArrayList<>();
        for (int x : new int[] {0, 1000}) {
            ServerSubLevel body = vehicle(x, 3), foot = vehicle(x + 100, 3), carried = vehicle(x + 200, 3);
            level.setBlockEntity(new WalkerCoreBlockEntity(body.getPlot().getCenterBlock(), new CompoundTag(), List.of(foot)));
            part(foot, 0, "let_it_walk:leg_joint", "child", carried.getUniqueId());
            walkers.add(List.of(body, foot, carried));
        }
        use(creative(), walkers.get(0).get(0));
        ModList.get().loaded.add("let_it_walk");
        use(creative(), walkers.get(1).get(0));
        assertEquals(walkers.get(0).subList(1, 3), sublevels());
    }

    @Test
    void walkerPartsReferringOutsideTheVehicleOrBrokenRefuseTheCapture() {
        ModList.get().loaded.add("let_it_walk");
        player.creative = true;
        ServerSubLevel body = vehicle(0, 3), outside = vehicle(100, 3), broken = vehicle(200, 3);
        walker(body, body, UUID.randomUUID(), 1).getList("legs", 10).getCompound(0).getCompound("built")
                .getList("segments", 10).getCompound(0).putUUID("id", outside.getUniqueId());
        walker(broken, broken, UUID.randomUUID(), 2);
        use(player, body);
        use(player, broken);
        assertEquals(List.of("failed", "failed"), messages(player));
        assertEquals(List.of(body, outside, broken), sublevels());
    }

    @Test
    void releasedWalkersGetFreshIdentitiesShiftedJointsAndRemappedControls() {
        ModList.get().loaded.add("let_it_walk");
        player.creative = true;
        ServerSubLevel body = vehicle(0, 3), foot = vehicle(100, 3), twin = vehicle(200, 3);
        UUID walkerId = UUID.randomUUID();
        walker(body, foot, walkerId, 1);
        part(body, 1, "let_it_walk:pilot_controls", "linkedWalker", walkerId);
        part(body, 2, "let_it_walk:pilot_controls", "linkedWalker", UUID.randomUUID());
        part(foot, 0, "let_it_walk:jet_mount", "owner", walkerId).putBoolean("gripping", true);
        use(player, body);
        ServerLevel high = new ServerLevel(Example.SERVER, 200, 400);
        player.setServerLevel(high);
        Example.use(player, new BlockPos(0, 250, 0));
        List<CompoundTag> placed = high.blockEntities.values().stream().map(entity -> entity.saveWithoutMetadata(null)).toList();
        CompoundTag core = placed.stream().filter(tag -> tag.contains("legs")).findFirst().get();
        UUID copy = core.getUUID("AST_LetItWalkCopyId");
        assertNotEquals(walkerId, copy);
        assertEquals(72, core.getList("legs", 10).getCompound(0).getCompound("built").getList("joints", 10).getCompound(0).getDouble("cpy"));
        assertEquals(4, placed.size());
        assertEquals(List.of(copy), placed.stream().filter(tag -> tag.contains("linkedWalker")).map(tag -> tag.getUUID("linkedWalker")).toList());
        CompoundTag mount = placed.stream().filter(tag -> tag.contains("gripping")).findFirst().get();
        assertEquals(List.of(false, Long.MIN_VALUE), List.of(mount.getBoolean("gripping"), mount.getLong("firing")));
        assertEquals(List.of("message.create_aeronautics_toolgun.place_warning"), messages(player));

        CompoundTag twinCore = walker(twin, twin, walkerId, 1);
        level.setBlockEntity(new WalkerCoreBlockEntity(twin.getPlot().getCenterBlock().offset(1, 0, 0), twinCore, List.of()));
        player.setServerLevel(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, Example.player(level).getMainHandItem());
        use(player, twin);
        Example.use(player, new BlockPos(0, 64, 0));
        assertEquals("message.create_aeronautics_toolgun.place_failed", messages(player).get(1));
        assertTrue(stored(player) && sublevels().isEmpty());
    }
}
