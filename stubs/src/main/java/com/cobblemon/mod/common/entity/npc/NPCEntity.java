// Stand-in for Cobblemon's NPCEntity: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.entity.npc;

import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/** An NPC trainer in the world. Its party is built from its NPCClass by initialize. */
public class NPCEntity extends class_1309 {
    private NPCClass npc;
    private NPCPartyStore party;

    public NPCEntity(class_1937 world) {
        super(world);
    }

    public NPCClass getNpc() {
        return npc;
    }

    public void setNpc(NPCClass npc) {
        this.npc = npc;
    }

    /**
     * Builds a fresh party from the class template (new Pokemon, new UUIDs, owned by this NPC).
     * Slots without their own level get the given level.
     */
    public void initialize(int level) {
        if (npc == null) throw new IllegalStateException("NPC has no class set");
        NPCPartyStore fresh = new NPCPartyStore();
        for (NPCClass.PartyEntry entry : npc.getParty()) {
            var pokemon = entry.create(level);
            pokemon.setOwnerNPC(this);
            fresh.add(pokemon);
        }
        party = fresh;
    }

    /** The party this NPC battles the challengers with, or null when it has none. */
    public NPCPartyStore getPartyForChallenge(List<class_3222> challengers) {
        return party;
    }

    @Override
    public String method_5820() {
        return npc != null ? npc.getId().method_12832() : "npc";
    }
}
