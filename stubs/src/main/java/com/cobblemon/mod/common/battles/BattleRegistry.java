// Stand-in for Cobblemon's BattleRegistry: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

/** The battles currently running, by id. */
public final class BattleRegistry {
    private static final Map<UUID, PokemonBattle> BATTLES = new LinkedHashMap<>();

    private BattleRegistry() {}

    public static synchronized PokemonBattle getBattle(UUID battleId) {
        return battleId == null ? null : BATTLES.get(battleId);
    }

    /** Host hook: the running battle the player takes part in, or null. */
    public static synchronized PokemonBattle getBattleByParticipatingPlayer(class_3222 player) {
        UUID id = player.method_5667();
        for (PokemonBattle battle : new ArrayList<>(BATTLES.values())) {
            for (BattleActor actor : battle.getActors()) {
                if (!(actor instanceof PlayerBattleActor pba)) continue;
                for (UUID uuid : pba.getPlayerUUIDs()) {
                    if (uuid.equals(id)) return battle;
                }
            }
        }
        return null;
    }

    public static synchronized void register(PokemonBattle battle) {
        BATTLES.put(battle.getBattleId(), battle);
    }

    public static synchronized void remove(UUID battleId) {
        BATTLES.remove(battleId);
    }
}
