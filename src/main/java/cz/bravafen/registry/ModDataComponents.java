/*
 * Declares four data component types under the "slaves" namespace and registers them through one
 * NeoForge deferred register. Each type saves its value with the item using a codec and sends it
 * to clients using a stream codec. The suppliers only resolve after register has been attached to
 * the mod event bus and the registry event has fired.
 */
package cz.bravafen.registry;

import cz.bravafen.data.AccessTerminalLinkTarget;
import cz.bravafen.data.BoundSlaveData;
import cz.bravafen.data.GrantedAccessList;
import cz.bravafen.data.OwnerIdentity;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    private ModDataComponents() {
    }

    /**
     * Every entry below gets an id in this namespace, so the first one becomes slaves:bound_slave.
     */
    public static final DeferredRegister<DataComponentType<?>> DATA_COMPONENT_TYPES =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "slaves");

    /**
     * The persistent codec writes the value to saved data. The network codec syncs it to clients,
     * who would otherwise never see it.
     */
    public static final Supplier<DataComponentType<BoundSlaveData>> BOUND_SLAVE_DATA = DATA_COMPONENT_TYPES.register(
            "bound_slave",
            () -> DataComponentType.<BoundSlaveData>builder()
                    .persistent(BoundSlaveData.CODEC)
                    .networkSynchronized(BoundSlaveData.STREAM_CODEC)
                    .build()
    );

    public static final Supplier<DataComponentType<OwnerIdentity>> OWNER_IDENTITY = DATA_COMPONENT_TYPES.register(
            "owner_identity",
            () -> DataComponentType.<OwnerIdentity>builder()
                    .persistent(OwnerIdentity.CODEC)
                    .networkSynchronized(OwnerIdentity.STREAM_CODEC)
                    .build()
    );

    public static final Supplier<DataComponentType<GrantedAccessList>> GRANTED_ACCESS = DATA_COMPONENT_TYPES.register(
            "granted_access",
            () -> DataComponentType.<GrantedAccessList>builder()
                    .persistent(GrantedAccessList.CODEC)
                    .networkSynchronized(GrantedAccessList.STREAM_CODEC)
                    .build()
    );

    public static final Supplier<DataComponentType<AccessTerminalLinkTarget>> ACCESS_TERMINAL_LINK_TARGET = DATA_COMPONENT_TYPES.register(
            "access_terminal_link_target",
            () -> DataComponentType.<AccessTerminalLinkTarget>builder()
                    .persistent(AccessTerminalLinkTarget.CODEC)
                    .networkSynchronized(AccessTerminalLinkTarget.STREAM_CODEC)
                    .build()
    );

    /**
     * Must be called with the mod bus during mod construction, or none of the four types get
     * registered.
     */
    public static void register(IEventBus modEventBus) {
        DATA_COMPONENT_TYPES.register(modEventBus);
    }
}
