// Stand-in for Cobblemon's BattleActor: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.battles.model.actor;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.UUID;

/** One participant of a battle. */
public abstract class BattleActor {
    private final UUID uuid;
    private final String name;
    private final List<Pokemon> pokemonList;

    protected BattleActor(UUID uuid, String name, List<Pokemon> pokemonList) {
        this.uuid = uuid;
        this.name = name;
        this.pokemonList = List.copyOf(pokemonList);
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public List<Pokemon> getPokemonList() {
        return pokemonList;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
