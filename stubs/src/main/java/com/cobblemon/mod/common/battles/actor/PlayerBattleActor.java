// Stand-in for Cobblemon's PlayerBattleActor: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;

/** A player in a battle. The player's own party is not modelled. */
public class PlayerBattleActor extends BattleActor {
    public PlayerBattleActor(class_3222 player) {
        this(player.method_5667(), player.method_5820());
    }

    public PlayerBattleActor(UUID uuid, String name) {
        super(uuid, name, List.of());
    }

    /** The one player behind this actor. */
    public Iterable<UUID> getPlayerUUIDs() {
        return List.of(getUuid());
    }
}
