/*
 * Wires the mod into the loader. One shared ContainerCaptureService is handed to the only
 * registered item and also registered on the game event bus, so the item's packing requests and
 * the game events the service listens to reach the same instance. The constructor registers the
 * server config, attaches the item register and the payload registration listener to the mod bus,
 * and then subscribes the service.
 */
package com.zensalio.aeronauticsstructuretool;

import com.zensalio.aeronauticsstructuretool.vehicle.container.*;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.*;

import org.slf4j.*;

/**
 * The mod's start. The loader constructs it once with the mod bus and the mod's container.
 */
@Mod(AeronauticsStructureToolMod.MODID)
public final class AeronauticsStructureToolMod {
    public static final String MODID = "create_aeronautics_toolgun";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * Static and built before the item supplier runs, so the item and the event-bus subscription
     * share this one instance.
     */
    private static final ContainerCaptureService CAPTURE = new ContainerCaptureService();
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * stacksTo(1) keeps each packed blueprint, held in the stack's custom data, on its own stack.
     */
    public static final DeferredItem<PortableStructureContainerItem> PORTABLE_STRUCTURE_CONTAINER = ITEMS.register(
            "portable_structure_container",
            () -> new PortableStructureContainerItem(new Item.Properties().stacksTo(1), CAPTURE)
    );

    public AeronauticsStructureToolMod(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.SERVER, ContainerCaptureConfig.SPEC);
        ITEMS.register(modBus);
        modBus.addListener(SyncContainerCapturePayload::register);
        NeoForge.EVENT_BUS.register(CAPTURE);
    }
}
