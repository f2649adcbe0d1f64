/*
 * Writes vehicle archives to disk off the server thread and keeps the folder under a byte budget.
 * submit hands each write to one worker thread, and when eight writes are already waiting it
 * throws QueueFullException at once instead of blocking. Each write replaces the vehicle's file
 * through an atomic move, then prune deletes the oldest archives until the total fits. close lets
 * the queued writes finish, waiting up to a minute.
 */
package com.zensalio.aeronauticsstructuretool.vehicle.container;

import com.zensalio.aeronauticsstructuretool.AeronauticsStructureToolMod;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;

/**
 * Writes vehicle archives to {@code <folder>/<vehicle id>.excraft} on one thread fed by a bounded queue.
 */
public final class ContainerBackupWriter {
    private static final String SUFFIX = ".excraft";

    private final Path folder;
    /**
     * One thread and a queue of 8: with one write running and eight waiting, the next submit is
     * rejected.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(8), task -> {
                Thread thread = new Thread(task, "container-backup-writer");
                // A daemon thread does not keep the JVM alive; close is what waits for the pending
                // writes.
                thread.setDaemon(true);
                return thread;
            });

    public ContainerBackupWriter(Path folder) {
        this.folder = folder;
    }

    public void submit(UUID vehicleId, byte[] archive, long maximumBytes) throws QueueFullException {
        try {
            executor.execute(() -> write(vehicleId, archive, maximumBytes));
        } catch (RejectedExecutionException exception) {
            // The rejection is turned into the checked QueueFullException, so callers handle it as
            // an IOException.
            throw new QueueFullException();
        }
    }

    private void write(UUID vehicleId, byte[] archive, long maximumBytes) {
        try {
            Files.createDirectories(folder);
            // Written beside the target and moved over it, so no reader sees half an archive.
            Path temporary = folder.resolve(vehicleId + SUFFIX + ".tmp");
            Files.write(temporary, archive);
            Files.move(temporary, folder.resolve(vehicleId + SUFFIX), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            prune(maximumBytes);
        } catch (IOException exception) {
            // Any IOException, including a filesystem that cannot move atomically, is logged and
            // that write is dropped; submit has already returned by then.
            AeronauticsStructureToolMod.LOGGER.error("Failed to back up vehicle {}", vehicleId, exception);
        }
    }

    private void prune(long maximumBytes) {
        // The suffix filter skips temporary files, whose names end in .tmp.
        File[] archives = folder.toFile().listFiles((directory, name) -> name.endsWith(SUFFIX));
        // Oldest first by modification time. Example: budget 100 and two 60-byte archives total
        // 120, so the older one is deleted, leaving 60. One archive larger than the budget is
        // deleted too.
        Arrays.sort(archives, Comparator.comparingLong(File::lastModified));
        long total = Arrays.stream(archives).mapToLong(File::length).sum();
        // The total reaches zero once every archive has been subtracted, so the loop stops before
        // index passes the end of the array.
        for (int index = 0; total > maximumBytes; index++) {
            total -= archives[index].length();
            archives[index].delete();
        }
    }

    public void close() throws IOException {
        executor.shutdown();
        try {
            // shutdown accepts no new writes; the wait gives queued ones time to finish.
            if (!executor.awaitTermination(1L, TimeUnit.MINUTES)) {
                throw new IOException("Container backups took over a minute");
            }
        } catch (InterruptedException exception) {
            // Restores the interrupt flag before reporting the interruption as an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Container backups interrupted", exception);
        }
    }

    public static final class QueueFullException extends IOException {
        QueueFullException() {
            super("Container backup queue is full");
        }
    }
}
