// Stand-in for Let it Walk!'s WalkerCoreBlockEntity: a Sable actor with host-set dependencies.
package dev.letitwalk.content;

import dev.ryanhcode.sable.sublevel.SubLevel;
import java.util.List;
import net.minecraft.world.level.block.entity.*;

public class WalkerCoreBlockEntity extends BlockEntity implements dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor {
    private final List<SubLevel> dependencies;

    public WalkerCoreBlockEntity(net.minecraft.core.BlockPos pos, net.minecraft.nbt.CompoundTag saved, List<SubLevel> dependencies) {
        super(new BlockEntityType(net.minecraft.resources.ResourceLocation.parse("let_it_walk:walker_core")), pos, saved);
        this.dependencies = dependencies;
    }

    public Iterable<SubLevel> sable$getLoadingDependencies() { return dependencies; }
}
