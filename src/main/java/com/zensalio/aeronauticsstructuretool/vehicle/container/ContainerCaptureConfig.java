/*
 * Holds the server settings for packing vehicles into containers and turns them into checks and
 * timings. A static initializer builds one spec under the "containerCapture" section. The public
 * helpers read the live values and pass them to overloads that take explicit values, and those
 * overloads hold the arithmetic. checkBlockLimit rejects an oversized vehicle with a checked
 * exception, durationTicks turns a block count into a tick count, and the backup getters expose
 * the backup toggle and the size cap in bytes.
 */
package com.zensalio.aeronauticsstructuretool.vehicle.container;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ContainerCaptureConfig {
    public static final ModConfigSpec SPEC;
    private static final ModConfigSpec.BooleanValue TIMED_CAPTURE;
    private static final ModConfigSpec.DoubleValue BLOCKS_PER_SECOND;
    private static final ModConfigSpec.BooleanValue BACKUP_CAPTURED_VEHICLES;
    private static final ModConfigSpec.IntValue BACKUP_MAX_SIZE_MB;
    private static final ModConfigSpec.BooleanValue LIMIT_CAPTURE_BLOCKS;
    private static final ModConfigSpec.IntValue MAX_CAPTURE_BLOCKS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        builder.push("containerCapture");
        LIMIT_CAPTURE_BLOCKS = builder.comment(
                        "Limit how many placed blocks a reusable or single-use vehicle container can pack. "
                                + "Applies to all players, including creative mode. Does not restrict releasing vehicles already stored."
                )
                .define("limitCaptureBlocks", false);
        MAX_CAPTURE_BLOCKS = builder.comment(
                        "Maximum blocks per packed vehicle when limitCaptureBlocks is true. "
                                + "Includes connected sublevels and supported moving contraptions; excludes inventory contents. "
                                + "A vehicle exactly at the limit is allowed."
                )
                .defineInRange("maxCaptureBlocks", 4096, 1, Integer.MAX_VALUE);
        TIMED_CAPTURE = builder.comment(
                        "Require holding use to pack a vehicle. Sneaking speeds up packing; movement slows or reverses progress. "
                                + "Disabling the timer makes packing instant; placing remains instant."
                )
                .define("timedCapture", true);
        BLOCKS_PER_SECOND = builder.comment(
                        "Physical blocks packed per second while standing still, including connected structures and moving Create contraptions. "
                                + "Sneaking doubles this speed."
                )
                .defineInRange("blocksPerSecond", 50.0D, 0.1D, 1_000_000.0D);
        BACKUP_CAPTURED_VEHICLES = builder.comment(
                        "Back up packed vehicles asynchronously to container-backups/<vehicle UUID>.excraft in the game/server directory. "
                                + "The latest capture replaces the same UUID. A full backup queue rejects capture before any originals are removed."
                )
                .define("backupCapturedVehicles", true);
        BACKUP_MAX_SIZE_MB = builder.comment(
                        "Maximum total size of completed .excraft files in container-backups, in MiB. "
                                + "Keep old backups until the limit is exceeded, then delete oldest files first. "
                                + "Cleanup runs on the backup thread after writing. A single backup exceeding the limit is also removed."
                )
                .defineInRange("backupMaxSizeMB", 256, 1, 1_048_576);
        builder.pop();
        SPEC = builder.build();
    }

    private ContainerCaptureConfig() {
    }

    /**
     * Reads the current toggle and maximum on each call, so a changed config applies to the next
     * capture.
     */
    public static void checkBlockLimit(long blocks) throws ContainerCaptureLimitException {
        checkBlockLimit(
                blocks,
                LIMIT_CAPTURE_BLOCKS.getAsBoolean(),
                MAX_CAPTURE_BLOCKS.get()
        );
    }

    static void checkBlockLimit(
            long blocks,
            boolean enabled,
            int maximum
    ) throws ContainerCaptureLimitException {
        // Bad inputs throw an unchecked IllegalArgumentException, which is kept apart from the
        // checked limit exception. The config range already keeps the maximum at 1 or more on the
        // public path.
        if (blocks < 0L || maximum < 1) {
            throw new IllegalArgumentException("invalid capture block limit or count");
        }
        // The comparison is strict. With a maximum of 4096, a 4096-block vehicle passes and a
        // 4097-block vehicle throws. When limiting is off, any non-negative count passes.
        if (enabled && blocks > maximum) {
            throw new ContainerCaptureLimitException(blocks, maximum);
        }
    }

    public static boolean backupsEnabled() {
        return BACKUP_CAPTURED_VEHICLES.getAsBoolean();
    }

    /**
     * The value is multiplied as a long because of the 1024L operands. At the top of the range,
     * 1_048_576 MiB gives 2^40 bytes without int overflow.
     */
    public static long backupMaximumBytes() {
        return BACKUP_MAX_SIZE_MB.get() * 1024L * 1024L;
    }

    public static int durationTicks(long blocks) {
        return durationTicks(
                blocks,
                TIMED_CAPTURE.getAsBoolean(),
                BLOCKS_PER_SECOND.get()
        );
    }

    /**
     * A creative player always gets 0 ticks, which the caller treats as an instant capture,
     * whatever timedCapture says.
     */
    public static int durationTicks(long blocks, ServerPlayer player) {
        return player.isCreative() ? 0 : durationTicks(blocks);
    }

    public static int durationTicks(
            long blocks,
            boolean enabled,
            double blocksPerSecond
    ) {
        // These guards run before the enabled check, so bad input throws even when timing is off.
        if (!Double.isFinite(blocksPerSecond) || blocksPerSecond <= 0 || blocks < 0) {
            throw new IllegalArgumentException("invalid container capture speed or block count");
        }
        if (!enabled) {
            return 0;
        }
        // Converts at 20 ticks per second. For example, 120 blocks at 50 per second gives
        // ceil(2400 / 50) = 48 ticks, and 1 block gives ceil(0.4) = 1. A count of 0 is raised to
        // 1, so an enabled timer never returns 0. The cap of Integer.MAX_VALUE - 1 keeps the cast
        // in int range.
        return (int) Math.min(
                Integer.MAX_VALUE - 1,
                Math.max(1, Math.ceil(blocks * 20.0D / blocksPerSecond))
        );
    }
}
