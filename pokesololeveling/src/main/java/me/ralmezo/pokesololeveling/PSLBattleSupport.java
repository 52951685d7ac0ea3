package me.ralmezo.pokesololeveling;

import com.gitlab.srcmc.rctapi.api.RCTApi;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_3222;

/**
 * Isolated accessor for rctapi. Only called when Fabric confirms rctapi is present.
 */
public final class PSLBattleSupport {

    private PSLBattleSupport() {}

    /** Initialize the RCT side and wire registry lifecycle. Requires rctapi to be loaded. */
    public static RCTApi initIfAvailable() {
        // The instance is created under this mod's id, and the RCTApi returned at the end is the
        // one every handler here closes over.
        RCTApi rct = RCTApi.initInstance(PokeSoloLeveling.MOD_ID);
        PokeSoloLeveling.LOGGER.info("[PSL] RCTApi instance initialized for mod id {}", PokeSoloLeveling.MOD_ID);

        // The trainer registry needs the running server, so its init waits for SERVER_STARTED.
        ServerLifecycleEvents.SERVER_STARTED.register(srv -> {
            rct.getTrainerRegistry().init(srv);
            PokeSoloLeveling.LOGGER.info("[PSL] RCT TrainerRegistry initialized.");
        });

        // Register player trainers manually on join and unregister on disconnect.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, srv) -> {
            class_3222 p = handler.method_32311();
            try {
                // The key is method_5667().toString(). unregisterById below must build the same
                // string, or disconnects leave entries behind.
                rct.getTrainerRegistry().registerPlayer(p.method_5667().toString(), p);
            } catch (Exception ex) {
                // The failure is only logged, so the join itself continues.
                PokeSoloLeveling.LOGGER.warn("[PSL] Failed to register RCT player trainer for {}: {}",
                        p.method_5820(), ex.getMessage());
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, srv) -> {
            class_3222 p = handler.method_32311();
            try {
                rct.getTrainerRegistry().unregisterById(p.method_5667().toString());
            } catch (Exception ignored) {
                // Trainer may not have been registered.
            }
        });

        return rct;
    }
}
