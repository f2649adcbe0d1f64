package com.zensalio.aeronauticsstructuretool.blueprint.model;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.IntSummaryStatistics;

/**
 * The sub-level a placement made for a saved one, with the vertical layout its blocks were written with.
 */
public record LoadedSubLevel(ServerSubLevel subLevel, VerticalLayout verticalLayout) {
    public record VerticalLayout(int blockYShift) {
        /**
         * The whole-block shift that keeps the saved heights inside the build height; 0 where they fit.
         */
        public static VerticalLayout fit(IntSummaryStatistics heights, int originY, int minBuild, int maxBuild) {
            if (heights.getCount() > 0 && originY + heights.getMin() < minBuild) {
                return new VerticalLayout(minBuild - originY - heights.getMin());
            }
            if (heights.getCount() > 0 && originY + heights.getMax() >= maxBuild) {
                return new VerticalLayout(maxBuild - 1 - originY - heights.getMax());
            }
            return new VerticalLayout(0);
        }
    }
}
