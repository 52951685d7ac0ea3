// Stand-in for Cobblemon's PokemonBattle: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A battle between two sides. side1 is the players' side. No turns are simulated. */
public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final BattleSide side1;
    private final BattleSide side2;
    private boolean ended;
    private ShowdownActionResponse firstNpcChoice;

    public PokemonBattle(BattleSide side1, BattleSide side2) {
        this.side1 = side1;
        this.side2 = side2;
    }

    public UUID getBattleId() {
        return battleId;
    }

    /** All actors, side1 first. */
    public Iterable<BattleActor> getActors() {
        List<BattleActor> all = new ArrayList<>(side1.getActors());
        all.addAll(side2.getActors());
        return all;
    }

    public BattleSide getSide1() {
        return side1;
    }

    public BattleSide getSide2() {
        return side2;
    }

    public boolean isEnded() {
        return ended;
    }

    /** Ends the battle with no result: no event is fired. */
    public void end() {
        ended = true;
        BattleRegistry.remove(battleId);
    }

    /**
     * Host hook: ends the battle with a result. Fires BATTLE_VICTORY (winning side's actors as
     * winners, the other side's as losers), then removes the battle from the registry.
     */
    public void finish(boolean side1Wins) {
        if (ended) throw new IllegalStateException("Battle " + battleId + " has already ended");
        ended = true;
        BattleSide won = side1Wins ? side1 : side2;
        BattleSide lost = side1Wins ? side2 : side1;
        try {
            CobblemonEvents.BATTLE_VICTORY.post(new BattleVictoryEvent(this, won.getActors(), lost.getActors()));
        } finally {
            BattleRegistry.remove(battleId);
        }
    }

    /** The first action chosen by the NPC side's AI when the battle started (null if none). */
    public ShowdownActionResponse getFirstNpcChoice() {
        return firstNpcChoice;
    }

    public void setFirstNpcChoice(ShowdownActionResponse choice) {
        this.firstNpcChoice = choice;
    }
}
