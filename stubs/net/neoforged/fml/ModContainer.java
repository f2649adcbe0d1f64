// Stand-in for NeoForge 21.1's ModContainer.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    public final java.util.Map<ModConfig.Type, ModConfigSpec> configs = new java.util.EnumMap<>(ModConfig.Type.class);

    /**
     * Only records the spec; no file is made.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }
}
