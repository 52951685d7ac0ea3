// Stand-in for Cobblemon's CobblemonEvents: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.api.reactive.CancelableObservable;
import com.cobblemon.mod.common.api.reactive.EventObservable;

/** The event channels this host uses. */
public final class CobblemonEvents {
    private CobblemonEvents() {}

    /** Posted by PokemonBattle.finish. */
    public static final EventObservable<BattleVictoryEvent> BATTLE_VICTORY = new EventObservable<>();

    /** Posted by whoever drops loot (the host); a canceled event means no drops. */
    public static final CancelableObservable<LootDroppedEvent> LOOT_DROPPED = new CancelableObservable<>();
}
