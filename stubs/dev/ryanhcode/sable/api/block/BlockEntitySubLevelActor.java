// Stand-in for Sable's BlockEntitySubLevelActor.
package dev.ryanhcode.sable.api.block;

public interface BlockEntitySubLevelActor {
    default Iterable<dev.ryanhcode.sable.sublevel.SubLevel> sable$getLoadingDependencies() { return null; }
}
