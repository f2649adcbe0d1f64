// Stand-in for Sable's entry point, Sable.
package dev.ryanhcode.sable;

public final class Sable {
    public static final dev.ryanhcode.sable.api.SubLevelHelper HELPER = new dev.ryanhcode.sable.api.SubLevelHelper();
}
