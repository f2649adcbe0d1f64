package com.zensalio.aeronauticsstructuretool.vehicle.container;

import com.zensalio.aeronauticsstructuretool.AeronauticsStructureToolMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Writes vehicle archives to {@code <folder>/<vehicle id>.excraft} on one thread fed by a bounded queue.
 */
public final class ContainerBackupWriter {
    static final int QUEUE_CAPACITY = 8;
    private static final String SUFFIX = ".excraft";

    private final Path folder;
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(QUEUE_CAPACITY),
            task -> {
                Thread thread = new Thread(task, "container-backup-writer");
                thread.setDaemon(true);
                return thread;
            }
    );

    public ContainerBackupWriter(Path folder) {
        this.folder = folder;
    }

    public void submit(UUID vehicleId, byte[] archive, long maximumBytes) throws QueueFullException {
        try {
            executor.execute(() -> write(vehicleId, archive, maximumBytes));
        } catch (RejectedExecutionException exception) {
            throw new QueueFullException(vehicleId);
        }
    }

    private void write(UUID vehicleId, byte[] archive, long maximumBytes) {
        try {
            Files.createDirectories(folder);
            // Written beside the target and moved over it, so no reader sees half an archive.
            Path temporary = folder.resolve(vehicleId + SUFFIX + ".tmp");
            Files.write(temporary, archive);
            Files.move(
                    temporary,
                    folder.resolve(vehicleId + SUFFIX),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE
            );
            prune(maximumBytes);
        } catch (IOException exception) {
            AeronauticsStructureToolMod.LOGGER.error("Failed to back up vehicle {}", vehicleId, exception);
        }
    }

    /**
     * Deletes archives, oldest first, while their total passes the maximum, down to a single one too.
     */
    private void prune(long maximumBytes) throws IOException {
        List<Path> archives;
        try (Stream<Path> files = Files.list(folder)) {
            archives = files.filter(file -> file.getFileName().toString().endsWith(SUFFIX))
                    .sorted(Comparator.comparingLong(file -> file.toFile().lastModified()))
                    .toList();
        }
        long total = 0L;
        for (Path archive : archives) {
            total += Files.size(archive);
        }
        for (Path archive : archives) {
            if (total <= maximumBytes) {
                return;
            }
            total -= Files.size(archive);
            Files.delete(archive);
        }
    }

    public void close() throws IOException {
        executor.shutdown();
        try {
            if (!executor.awaitTermination(1L, TimeUnit.MINUTES)) {
                throw new IOException("Container backups still running after a minute");
            }
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while finishing container backups", exception);
        }
    }

    public static final class QueueFullException extends IOException {
        QueueFullException(UUID vehicleId) {
            super("Backup queue is full; vehicle " + vehicleId + " was not packed");
        }
    }
}
