// Stand-in for Cobblemon's BattleSide: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

import java.util.List;

/** One side of a battle: its actors. */
public class BattleSide {
    private final List<BattleActor> actors;

    public BattleSide(List<? extends BattleActor> actors) {
        this.actors = List.copyOf(actors);
    }

    public List<BattleActor> getActors() {
        return actors;
    }
}
