// Stand-in for the loader and the game, and the README's example: starts the mod as NeoForge would, packs a
// two-part vehicle, then places it again, printing what came back. The tests use its helpers too.
package host;

import com.zensalio.aeronauticsstructuretool.AeronauticsStructureToolMod;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.nio.file.*;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.*;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Example {
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static final ModContainer CONTAINER = new ModContainer();
    private static boolean started;

    /** Constructs the mod once with a mod bus and its container, then posts the registration events. */
    public static synchronized void start() {
        if (!started) {
            IEventBus modBus = BusBuilder.builder().build();
            new AeronauticsStructureToolMod(modBus, CONTAINER);
            modBus.post(new RegisterEvent());
            modBus.post(new RegisterPayloadHandlersEvent());
            started = true;
        }
    }

    /** A sub-level at x, y, z whose plot holds a row of planks along X from its center. */
    public static ServerSubLevel subLevel(ServerLevel level, double x, double y, double z, int blocks) {
        ServerSubLevel sublevel = (ServerSubLevel) SubLevelContainer.getContainer(level).allocateNewSubLevel(new dev.ryanhcode.sable.companion.math.Pose3d());
        BlockPos center = sublevel.getPlot().getCenterBlock();
        sublevel.logicalPose().position().set(x, y, z);
        sublevel.logicalPose().rotationPoint().set(center.getX(), center.getY(), center.getZ());
        for (int index = 0; index < blocks; index++) {
            level.setBlock(center.offset(index, 0, 0), new BlockState("minecraft:oak_planks"), 3);
        }
        return sublevel;
    }

    /** A survival player holding one empty container. */
    public static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(AeronauticsStructureToolMod.PORTABLE_STRUCTURE_CONTAINER.get(), 1));
        return player;
    }

    /** The player looks at the block from 2 blocks away and uses its main hand on it. */
    public static void use(ServerPlayer player, BlockPos pos) {
        player.lookingAt = pos;
        player.lookDistance = 2.0D;
        player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(pos, false)));
    }

    public static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(SERVER));
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        FMLPaths.GAMEDIR.set(Files.createDirectories(Path.of("target", "example-game")));
        ServerLevel level = new ServerLevel(SERVER, -64, 320);
        ServerSubLevel hull = subLevel(level, 0, 70, 0, 30);
        subLevel(level, 30.5, 70, 0, 10);
        ServerPlayer player = player(level);
        var sublevels = SubLevelContainer.getContainer(level).getAllSubLevels();
        System.out.println("Sub-levels before packing: " + sublevels.size());
        use(player, hull.getPlot().getCenterBlock());
        for (int tick = 1; player.isUsingItem(); tick++) {
            tick(1);
            System.out.println("Tick " + tick + ", the client shows: " + player.overlay);
        }
        System.out.println("Messages: " + player.messages + "; sub-levels after packing: " + sublevels.size()
                + "; container: " + player.getMainHandItem().getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, null));
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(SERVER));
        try (var backups = Files.list(FMLPaths.GAMEDIR.get().resolve("container-backups"))) {
            backups.forEach(backup -> System.out.println("Backup: " + backup));
        }
        use(player, new BlockPos(100, 64, 0));
        System.out.println("Container after release: " + player.getMainHandItem().getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, null));
        sublevels.forEach(sublevel -> System.out.println("Placed " + sublevel.getUniqueId() + ", box " + sublevel.boundingBox()));
    }
}
