// Stand-in for RCT API's TrainerNPC: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1309;

/** An AI trainer: name, team, per-Pokemon gimmicks, bag, AI and entity (may be null). */
public class TrainerNPC implements Trainer {
    private final Text name;
    private final Pokemon[] team;
    private final GimmicksMap gimmicks;
    private final TrainerBag bag;
    private final BattleAI ai;
    private final class_1309 entity;

    public TrainerNPC(Text name, Pokemon[] team, GimmicksMap gimmicks, TrainerBag bag, BattleAI ai, class_1309 entity) {
        this.name = name;
        this.team = team == null ? new Pokemon[0] : team.clone();
        this.gimmicks = gimmicks == null ? new GimmicksMap() : gimmicks;
        this.bag = bag == null ? new TrainerBag() : bag;
        this.ai = ai;
        this.entity = entity;
    }

    public Text getName() {
        return name;
    }

    public Pokemon[] getTeam() {
        return team.clone();
    }

    public GimmicksMap getGimmicks() {
        return gimmicks;
    }

    public TrainerBag getBag() {
        return bag;
    }

    public BattleAI getAI() {
        return ai;
    }

    public class_1309 getEntity() {
        return entity;
    }

    /** Gimmicks per Pokemon. Keys may be Pokemon or their UUIDs. */
    public static class GimmicksMap {
        private final Map<Object, Gimmicks> map = new HashMap<>();

        /** The entry for this Pokemon (looked up by the Pokemon, then by its UUID), or null. */
        public Gimmicks get(Pokemon pokemon) {
            Gimmicks g = map.get(pokemon);
            return g != null ? g : map.get(pokemon.getUuid());
        }

        public int size() {
            return map.size();
        }
    }
}
