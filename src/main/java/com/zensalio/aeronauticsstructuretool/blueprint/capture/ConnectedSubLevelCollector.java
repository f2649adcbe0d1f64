package com.zensalio.aeronauticsstructuretool.blueprint.capture;

import com.zensalio.aeronauticsstructuretool.compat.letitwalk.LetItWalkBlueprintCompat;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Collects a vehicle: the root first, then every sub-level whose bounding box lies within the gap of one
 * already collected, plus those that walker parts link, until nothing more joins.
 */
public final class ConnectedSubLevelCollector {
    private ConnectedSubLevelCollector() {
    }

    /**
     * Refuses a vehicle linking a body that is not loaded.
     */
    public static List<ServerSubLevel> collect(ServerLevel level, ServerSubLevel root, double gap)
            throws IOException {
        return collect(level, root, gap, true);
    }

    /**
     * Leaves a linked body that is not loaded out.
     */
    public static List<ServerSubLevel> collectLoaded(ServerLevel level, ServerSubLevel root, double gap)
            throws IOException {
        return collect(level, root, gap, false);
    }

    private static List<ServerSubLevel> collect(
            ServerLevel level,
            ServerSubLevel root,
            double gap,
            boolean requireLinked
    ) throws IOException {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        List<ServerSubLevel> result = new ArrayList<>(List.of(root));
        boolean grown = true;
        while (grown) {
            grown = false;
            Set<UUID> linked = new HashSet<>();
            LetItWalkBlueprintCompat.connections(result).values().forEach(linked::addAll);
            for (UUID id : linked) {
                if (requireLinked && container.getSubLevel(id) == null) {
                    throw new IOException("Linked walker body " + id + " is not loaded");
                }
            }
            for (ServerSubLevel candidate : container.getAllSubLevels()) {
                if (!result.contains(candidate) && (linked.contains(candidate.getUniqueId())
                        || result.stream().anyMatch(member -> near(member.boundingBox(), candidate.boundingBox(), gap)))) {
                    result.add(candidate);
                    grown = true;
                }
            }
        }
        return result;
    }

    private static boolean near(BoundingBox3dc first, BoundingBox3dc second, double gap) {
        return first.minX() - gap <= second.maxX() && second.minX() - gap <= first.maxX()
                && first.minY() - gap <= second.maxY() && second.minY() - gap <= first.maxY()
                && first.minZ() - gap <= second.maxZ() && second.minZ() - gap <= first.maxZ();
    }
}
