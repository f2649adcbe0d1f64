package com.zensalio.aeronauticsstructuretool.blueprint.model;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

/**
 * The sub-levels one capture packs, root first.
 */
public record CapturePlan(List<Entry> sublevels) {
    public record Entry(ServerSubLevel subLevel) {
    }
}
