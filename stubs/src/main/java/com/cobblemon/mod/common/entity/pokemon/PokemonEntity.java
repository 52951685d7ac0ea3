// Stand-in for Cobblemon's PokemonEntity: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.pokemon.Pokemon;

import net.minecraft.class_1309;
import net.minecraft.class_1937;

/** A Pokemon out in the world. */
public class PokemonEntity extends class_1309 {
    private final Pokemon pokemon;

    public PokemonEntity(class_1937 world, Pokemon pokemon) {
        super(world);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    @Override
    public String method_5820() {
        return pokemon.getSpecies().getName();
    }
}
