// Stand-in for Cobblemon's ActiveBattlePokemon: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.pokemon.Pokemon;

/** The Pokemon currently out on the field for an actor. No separate battle copy is kept. */
public class ActiveBattlePokemon {
    private final Pokemon pokemon;

    public ActiveBattlePokemon(Pokemon pokemon) {
        this.pokemon = pokemon;
    }

    /** The Pokemon in battle (same object as getPokemon()). */
    public Pokemon getBattlePokemon() {
        return pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }
}
