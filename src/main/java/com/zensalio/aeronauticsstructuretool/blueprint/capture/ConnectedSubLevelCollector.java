/*
 * Gathers the sub-levels that make up one vehicle by growing a list from the root until a pass
 * adds nothing. In each pass, a sub-level joins if its bounding box comes within the gap of a
 * member's box on all three axes, or if a walker link from the current members names its id. The
 * two public entry points differ only in whether a linked body that is not loaded aborts the
 * collection.
 */
package com.zensalio.aeronauticsstructuretool.blueprint.capture;

import com.zensalio.aeronauticsstructuretool.compat.letitwalk.LetItWalkBlueprintCompat;

import dev.ryanhcode.sable.api.sublevel.*;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.io.IOException;
import java.util.*;

import net.minecraft.server.level.ServerLevel;

/**
 * A vehicle: the root, then each sub-level within the gap of one collected or linked by a walker, until none joins.
 */
public final class ConnectedSubLevelCollector {
    private ConnectedSubLevelCollector() {
    }

    public static List<ServerSubLevel> collect(ServerLevel level, ServerSubLevel root, double gap) throws IOException {
        return collect(level, root, gap, true);
    }

    /**
     * Unlike collect, leaves linked bodies that are not loaded out instead of refusing.
     */
    public static List<ServerSubLevel> collectLoaded(ServerLevel level, ServerSubLevel root, double gap) throws IOException {
        return collect(level, root, gap, false);
    }

    private static List<ServerSubLevel> collect(ServerLevel level, ServerSubLevel root, double gap, boolean requireLinked)
            throws IOException {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // A mutable list with the root at index 0, so callers get the root first.
        List<ServerSubLevel> result = new ArrayList<>(List.of(root));
        boolean grown = true;
        while (grown) {
            grown = false;
            // Links are recomputed each pass because newly added members can bring links of their
            // own.
            Set<UUID> linked = new HashSet<>();
            LetItWalkBlueprintCompat.connections(result).values().forEach(linked::addAll);
            // With requireLinked, any linked id the container cannot resolve aborts the
            // collection. collectLoaded never finds such an id among the loaded sub-levels, so it
            // is simply left out.
            if (requireLinked && linked.stream().anyMatch(id -> container.getSubLevel(id) == null)) {
                throw new IOException("A linked walker body is not loaded");
            }
            for (ServerSubLevel candidate : container.getAllSubLevels()) {
                // contains keeps duplicates out. A candidate added earlier in the same pass
                // already counts as a member for the candidates after it. Because the list only
                // grows, the loop ends after the first pass that adds nothing.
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
        // The boxes overlap on every axis once each is widened by gap. Example with gap 1 on x:
        // first 0..30 and second 31..41 give 0 - 1 ≤ 41 and 31 - 1 = 30 ≤ 30, so they count as
        // near on x.
        return first.minX() - gap <= second.maxX() && second.minX() - gap <= first.maxX()
                && first.minY() - gap <= second.maxY() && second.minY() - gap <= first.maxY()
                && first.minZ() - gap <= second.maxZ() && second.minZ() - gap <= first.maxZ();
    }
}
