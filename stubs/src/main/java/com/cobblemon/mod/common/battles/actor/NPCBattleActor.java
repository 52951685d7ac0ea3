// Stand-in for Cobblemon's NPC battle actor: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles.actor;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1309;

/** An AI trainer in a battle: its team, its AI and its entity (may be null). */
public class NPCBattleActor extends BattleActor {
    private final BattleAI ai;
    private final class_1309 entity;

    public NPCBattleActor(String name, List<Pokemon> team, BattleAI ai, class_1309 entity) {
        super(entity != null ? entity.method_5667() : UUID.randomUUID(), name, team);
        this.ai = ai;
        this.entity = entity;
    }

    public BattleAI getAI() {
        return ai;
    }

    public class_1309 getEntity() {
        return entity;
    }
}
