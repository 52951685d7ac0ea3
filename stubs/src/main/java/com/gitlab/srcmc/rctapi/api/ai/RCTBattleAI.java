// Stand-in for RCT API's RCTBattleAI: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.ai;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.battles.model.ai.BattleAI;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.List;

/**
 * Simple trainer AI: uses the first usable move and always takes a gimmick when one is offered
 * (terastallize, else dynamax, else Z-move, else ultra burst). On a forced switch it sends out
 * the first other team member.
 */
public class RCTBattleAI implements BattleAI {
    public RCTBattleAI() {}

    @Override
    public ShowdownActionResponse choose(ActiveBattlePokemon activeBattlePokemon, PokemonBattle battle,
                                         BattleSide aiSide, ShowdownMoveset moveset, boolean forceSwitch) {
        if (forceSwitch) return chooseSwitch(activeBattlePokemon, aiSide);

        // First move that is not disabled; "struggle" when none is usable.
        int index = 1;
        String moveName = "struggle";
        if (moveset != null) {
            List<InBattleMove> moves = moveset.getMoves();
            for (int i = 0; i < moves.size(); i++) {
                if (!moves.get(i).isDisabled()) {
                    index = i + 1;
                    moveName = moves.get(i).getName();
                    break;
                }
            }
        }

        String gimmick = null;
        if (moveset != null) {
            if (moveset.getCanTerastallize() != null) {
                gimmick = ShowdownActionResponse.TERASTAL;
            } else if (moveset.getCanDynamax()) {
                gimmick = ShowdownActionResponse.DYNAMAX;
            } else if (moveset.getCanZMove() != null && !moveset.getCanZMove().isEmpty()) {
                gimmick = ShowdownActionResponse.ZMOVE;
            } else if (moveset.getCanUltraBurst()) {
                gimmick = ShowdownActionResponse.ULTRA;
            }
        }
        return ShowdownActionResponse.move(index, moveName, gimmick);
    }

    private ShowdownActionResponse chooseSwitch(ActiveBattlePokemon active, BattleSide aiSide) {
        Pokemon current = active != null ? active.getPokemon() : null;
        if (aiSide != null) {
            for (BattleActor actor : aiSide.getActors()) {
                List<Pokemon> team = actor.getPokemonList();
                if (current != null && !team.contains(current)) continue;
                for (int i = 0; i < team.size(); i++) {
                    if (team.get(i) != current) return ShowdownActionResponse.switchTo(i + 1, team.get(i).getSpecies().getName());
                }
            }
        }
        return ShowdownActionResponse.pass();
    }
}
