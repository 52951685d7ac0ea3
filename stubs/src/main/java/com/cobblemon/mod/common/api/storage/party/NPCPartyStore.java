// Stand-in for Cobblemon's NPCPartyStore: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** An NPC's party of up to 6 Pokemon. */
public class NPCPartyStore implements Iterable<Pokemon> {
    public static final int PARTY_SIZE = 6;

    private final List<Pokemon> slots = new ArrayList<>();

    /** Adds a Pokemon; returns false when the party is full. */
    public boolean add(Pokemon pokemon) {
        if (slots.size() >= PARTY_SIZE) return false;
        slots.add(pokemon);
        return true;
    }

    public int size() {
        return slots.size();
    }

    @Override
    public Iterator<Pokemon> iterator() {
        return Collections.unmodifiableList(slots).iterator();
    }
}
