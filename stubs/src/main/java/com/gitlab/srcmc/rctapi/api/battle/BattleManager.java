// Stand-in for RCT API's BattleManager: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.battle;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleGimmickMove;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.actor.NPCBattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.trainer.Trainer;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Starts battles between trainers. Only the opening NPC decision is computed; no turns are simulated. */
public class BattleManager {
    private final Map<UUID, List<Trainer>> aiTrainers = new HashMap<>();

    /**
     * Starts a battle (side1 = players, side2 = AI trainers), registers it and asks each AI trainer
     * for its first action with every gimmick on offer. Returns the battle id.
     * Throws IllegalStateException when a player is already battling or an AI team is empty.
     */
    public UUID startBattle(List<Trainer> side1, List<Trainer> side2, BattleFormat format, BattleRules rules) {
        if (side1 == null || side1.isEmpty() || side2 == null || side2.isEmpty()) {
            throw new IllegalArgumentException("Both sides need at least one trainer");
        }
        BattleSide s1 = new BattleSide(toActors(side1));
        BattleSide s2 = new BattleSide(toActors(side2));
        PokemonBattle battle = new PokemonBattle(s1, s2);
        BattleRegistry.register(battle);
        aiTrainers.put(battle.getBattleId(), List.copyOf(side2));
        try {
            askFirstChoices(battle, s1);
            askFirstChoices(battle, s2);
        } catch (RuntimeException e) {
            battle.end();
            throw e;
        }
        return battle.getBattleId();
    }

    /** Host hook: the AI-side trainers (side2) a battle was started with, or an empty list. */
    public List<Trainer> getAiTrainers(UUID battleId) {
        return aiTrainers.getOrDefault(battleId, List.of());
    }

    private static List<BattleActor> toActors(List<Trainer> trainers) {
        List<BattleActor> actors = new ArrayList<>();
        for (Trainer t : trainers) {
            if (t instanceof TrainerPlayer tp) {
                if (BattleRegistry.getBattleByParticipatingPlayer(tp.getPlayer()) != null) {
                    throw new IllegalStateException(tp.getPlayer().method_5820() + " is already in a battle");
                }
                actors.add(new PlayerBattleActor(tp.getPlayer()));
            } else if (t instanceof TrainerNPC npc) {
                List<Pokemon> team = Arrays.stream(npc.getTeam()).filter(Objects::nonNull).toList();
                String name = npc.getName() != null ? npc.getName().getString() : "Trainer";
                if (team.isEmpty()) throw new IllegalStateException("Trainer " + name + " has no Pokemon");
                actors.add(new NPCBattleActor(name, team, npc.getAI(), npc.getEntity()));
            } else {
                throw new IllegalArgumentException("Unsupported trainer type: " + t);
            }
        }
        return actors;
    }

    private static void askFirstChoices(PokemonBattle battle, BattleSide side) {
        for (BattleActor actor : side.getActors()) {
            if (!(actor instanceof NPCBattleActor npc) || npc.getAI() == null) continue;
            Pokemon lead = npc.getPokemonList().get(0);
            ShowdownActionResponse choice = npc.getAI().choose(new ActiveBattlePokemon(lead), battle, side,
                    offerEverything(lead), false);
            if (battle.getFirstNpcChoice() == null) battle.setFirstNpcChoice(choice);
        }
    }

    /** A moveset for the Pokemon's moves ("struggle" if it knows none) that offers every gimmick. */
    private static ShowdownMoveset offerEverything(Pokemon pokemon) {
        List<String> names = new ArrayList<>();
        for (Move m : pokemon.getMoveSet()) names.add(m.getName());
        if (names.isEmpty()) names.add("struggle");

        List<InBattleMove> moves = new ArrayList<>();
        List<InBattleGimmickMove> zMoves = new ArrayList<>();
        List<InBattleGimmickMove> maxMoves = new ArrayList<>();
        for (String n : names) {
            moves.add(new InBattleMove(n, false));
            zMoves.add(new InBattleGimmickMove("z_" + n));
            maxMoves.add(new InBattleGimmickMove("max_" + n));
        }
        ShowdownMoveset set = new ShowdownMoveset(moves);
        set.setCanDynamax(true);
        set.setCanUltraBurst(true);
        set.setCanZMove(zMoves);
        set.setMaxMoves(maxMoves);
        set.setCanTerastallize(pokemon.getTeraType() != null ? pokemon.getTeraType().getName() : null);
        return set;
    }
}
