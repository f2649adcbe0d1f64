// Stand-in for the loader and the game; the README's example: packs a vehicle and places it again.
package host;

import com.zensalio.aeronauticsstructuretool.AeronauticsStructureToolMod;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;

public final class Example {
    public static final MinecraftServer SERVER = new MinecraftServer();
    public static final net.neoforged.fml.ModContainer CONTAINER = new net.neoforged.fml.ModContainer();
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            var modBus = net.neoforged.bus.api.BusBuilder.builder().build();
            // The mod is built and registration events posted by hand here, where NeoForge's
            // loader does this itself during startup.
            new AeronauticsStructureToolMod(modBus, CONTAINER);
            modBus.post(new net.neoforged.neoforge.registries.RegisterEvent());
            modBus.post(new net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent());
            started = true;
        }
    }

    /** A sub-level at x, 70, 0 holding a row of planks. */
    public static ServerSubLevel subLevel(ServerLevel level, double x, int blocks) {
        var sublevel = (ServerSubLevel) level.sable$getPlotContainer().allocateNewSubLevel(new dev.ryanhcode.sable.companion.math.Pose3d());
        BlockPos center = sublevel.getPlot().getCenterBlock();
        sublevel.logicalPose().position().set(x, 70, 0);
        sublevel.logicalPose().rotationPoint().set(center.getX(), center.getY(), center.getZ());
        for (int index = 0; index < blocks; index++) {
            level.setBlock(center.offset(index, 0, 0), new net.minecraft.world.level.block.state.BlockState("oak_planks"), 3);
        }
        return sublevel;
    }

    public static ServerPlayer player(ServerLevel level) {
        ServerPlayer player = new ServerPlayer(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(AeronauticsStructureToolMod.PORTABLE_STRUCTURE_CONTAINER.get(), 1));
        return player;
    }

    public static void use(ServerPlayer player, BlockPos pos) {
        player.lookingAt = pos;
        player.lookDistance = 2;
        player.getMainHandItem().getItem().useOn(new net.minecraft.world.item.context.UseOnContext(player, InteractionHand.MAIN_HAND, new net.minecraft.world.phys.BlockHitResult(pos, false)));
    }

    public static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            // Each tick posts only Post here, while a running NeoForge server posts Pre before
            // each tick as well.
            NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.ServerTickEvent.Post(SERVER));
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        FMLPaths.GAMEDIR.set(java.nio.file.Files.createTempDirectory("example-game"));
        ServerLevel level = new ServerLevel(SERVER, -64, 320);
        ServerPlayer player = player(level);
        var sublevels = level.sable$getPlotContainer().getAllSubLevels();
        BlockPos hull = subLevel(level, 0, 30).getPlot().getCenterBlock();
        subLevel(level, 30.5, 10);
        System.out.println("Sub-levels before: " + sublevels.size());
        use(player, hull);
        for (; player.isUsingItem(); tick(4)) {
            System.out.println("The client shows: " + player.overlay);
        }
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.server.ServerStoppedEvent(SERVER));
        System.out.println("Packed; sub-levels after: " + sublevels.size() + ", messages: " + player.messages + ", backups: "
                + java.util.Arrays.toString(FMLPaths.GAMEDIR.get().resolve("container-backups").toFile().list()));
        use(player, new BlockPos(100, 64, 0));
        sublevels.forEach(sublevel -> System.out.println("Released: " + sublevel.boundingBox()));
    }
}
