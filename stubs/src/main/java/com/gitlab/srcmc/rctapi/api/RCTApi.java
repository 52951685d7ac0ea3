// Stand-in for RCT API's RCTApi: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api;

import com.gitlab.srcmc.rctapi.api.battle.BattleManager;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerRegistry;

import java.util.HashMap;
import java.util.Map;

/** Entry point: one instance per mod id, each with its own trainer registry and battle manager. */
public final class RCTApi {
    private static final Map<String, RCTApi> INSTANCES = new HashMap<>();

    private final String modId;
    private final TrainerRegistry trainerRegistry = new TrainerRegistry();
    private final BattleManager battleManager = new BattleManager();

    private RCTApi(String modId) {
        this.modId = modId;
    }

    /** The instance for this mod id, created on first call. */
    public static synchronized RCTApi initInstance(String modId) {
        return INSTANCES.computeIfAbsent(modId, RCTApi::new);
    }

    public String getModId() {
        return modId;
    }

    public TrainerRegistry getTrainerRegistry() {
        return trainerRegistry;
    }

    public BattleManager getBattleManager() {
        return battleManager;
    }
}
