// Stand-in for Cobblemon's NPCClass: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.npc;

import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.pokemon.Ability;
import com.cobblemon.mod.common.pokemon.Nature;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

/** An NPC preset: its id and the party template its NPCs get (see NPCClasses for the file format). */
public class NPCClass {
    private final class_2960 id;
    private final List<PartyEntry> party;

    public NPCClass(class_2960 id, List<PartyEntry> party) {
        this.id = id;
        this.party = List.copyOf(party);
    }

    public class_2960 getId() {
        return id;
    }

    public List<PartyEntry> getParty() {
        return party;
    }

    /**
     * One party slot. level 0 means "use the NPC's level"; teraType null means "same as primaryType";
     * ability and nature may be null (defaults kept).
     */
    public record PartyEntry(String species, int level, ElementalType primaryType, int dmaxLevel, boolean gigantamax,
                             TeraType teraType, List<String> moves, String ability, String nature,
                             Map<Stat, Integer> evs) {

        /** Builds a fresh Pokemon (new UUID) from this slot. */
        public Pokemon create(int npcLevel) {
            Pokemon p = new Pokemon(new Species(species), primaryType, level > 0 ? level : npcLevel);
            p.setDmaxLevel(dmaxLevel);
            p.setGmaxFactor(gigantamax);
            if (teraType != null) p.setTeraType(teraType);
            for (String m : moves) p.getMoveSet().add(new Move(m));
            if (ability != null) p.setAbility(new Ability(ability));
            if (nature != null) p.setNature(new Nature(nature));
            evs.forEach((stat, value) -> p.getEvs().set(stat, value));
            return p;
        }
    }
}
