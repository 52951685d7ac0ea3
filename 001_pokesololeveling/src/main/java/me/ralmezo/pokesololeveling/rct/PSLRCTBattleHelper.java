package me.ralmezo.pokesololeveling.rct;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BattleSide;
import com.cobblemon.mod.common.battles.ShowdownActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.EVs;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctapi.api.RCTApi;
import com.gitlab.srcmc.rctapi.api.ai.RCTBattleAI;
import com.gitlab.srcmc.rctapi.api.battle.BattleFormat;
import com.gitlab.srcmc.rctapi.api.battle.BattleRules;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerBag;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerPlayer;
import com.gitlab.srcmc.rctapi.api.util.Text;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Helper for creating RCT battles between a player and a dungeon's NPC.
 *
 * Gimmick handling: each NPC's Pokemon get their Dynamax level, Gigantamax
 * factor and Tera Type reset AT EXTRACTION TIME, and the NPC uses an AI
 * that clears all gimmick options from its moveset.
 */
public final class PSLRCTBattleHelper {

    private PSLRCTBattleHelper() {}

    /**
     * Custom RCT AI that clears every gimmick option from the moveset
     * before choosing, so the NPC never uses Dynamax / Ultra Burst /
     * Z-Move / Tera.
     */
    public static final class PSLNoGimmickAI extends RCTBattleAI {
        @Override
        public ShowdownActionResponse choose(ActiveBattlePokemon active, PokemonBattle battle,
                                             BattleSide side, ShowdownMoveset moveset, boolean isMega) {
            if (moveset != null) {
                // A failing setter is logged, not thrown, and super.choose still runs with
                // whatever options were left in place.
                try {
                    // Remove ALL gimmick permissions + max moves
                    moveset.setCanDynamax(false);
                    moveset.setCanUltraBurst(false);
                    // The Z-Move, Tera and max-move options are cleared with null, while Dynamax
                    // and Ultra Burst take false.
                    moveset.setCanZMove(null);
                    moveset.setCanTerastallize(null);
                    moveset.setMaxMoves(null);
                } catch (Throwable t) {
                    PokeSoloLeveling.LOGGER.warn("[PSL] PSLNoGimmickAI clear failed: {}", t.getMessage());
                }
            }
            // Mega evolution is not among the cleared options, and isMega is forwarded unchanged.
            return super.choose(active, battle, side, moveset, isMega);
        }
    }

    /**
     * Reset a Pokemon's gimmicks: Dynamax level, Gigantamax factor and
     * Tera Type.
     *
     * We keep the species, moves, nature, EVs, IVs untouched — only
     * battle gimmicks are cleared.
     */
    public static void stripGimmicks(Pokemon p) {
        try {
            // Force non-gigantamax
            p.setDmaxLevel(0);
            p.setGmaxFactor(false);
            // Reset Tera type to the one matching the primary type
            try {
                ElementalType primary = p.getPrimaryType();
                TeraType teraReset = TeraTypes.INSTANCE.forElementalType(primary);
                // If no Tera type maps to the primary type, the existing Tera type is left as it
                // was.
                if (teraReset != null) p.setTeraType(teraReset);
            } catch (Throwable teraEx) {
                // non-fatal
                PokeSoloLeveling.LOGGER.debug("[PSL] stripGimmicks teraType reset failed: {}", teraEx.getMessage());
            }
        } catch (Throwable t) {
            PokeSoloLeveling.LOGGER.debug("[PSL] stripGimmicks failed (non-fatal): {}", t.getMessage());
        }
    }

    /**
     * Extracts the first {@code max} Pokemon from the NPC's party.
     * Each Pokemon returned has gimmicks stripped.
     */
    public static Pokemon[] extractNpcTeam(NPCEntity npc, int max) {
        try {
            NPCPartyStore party = npc.getPartyForChallenge(List.of());
            if (party == null) return null;
            ArrayList<Pokemon> list = new ArrayList<>();
            for (Pokemon p : party) {
                if (p == null) continue;
                // Gimmicks are stripped on each Pokemon before it is counted, so every returned
                // entry has been through stripGimmicks.
                stripGimmicks(p);
                list.add(p);
                // The size check comes after the add, so at least one Pokemon is taken even when
                // max is zero or negative.
                if (list.size() >= max) break;
            }
            // Debug: log the Pokemon details being fed to RCT
            for (Pokemon p : list) {
                StringBuilder moves = new StringBuilder();
                // Each detail is read in its own try, so one failing getter shows "?" and does not
                // drop the whole log line.
                try {
                    MoveSet set = p.getMoveSet();
                    if (set != null) for (Move m : set) {
                        if (m == null) continue;
                        if (moves.length() > 0) moves.append(",");
                        moves.append(m.getName());
                    }
                } catch (Throwable ignored) {}
                String evs = "?";
                try {
                    EVs e = p.getEvs();
                    evs = "hp=" + e.get(Stats.HP)
                        + " atk=" + e.get(Stats.ATTACK)
                        + " def=" + e.get(Stats.DEFENCE)
                        + " spa=" + e.get(Stats.SPECIAL_ATTACK)
                        + " spd=" + e.get(Stats.SPECIAL_DEFENCE)
                        + " spe=" + e.get(Stats.SPEED);
                } catch (Throwable ignored) {}
                String item = "?";
                try {
                    class_1799 s = p.heldItem();
                    item = (s == null || s.method_7960()) ? "none"
                        : class_7923.field_41178.method_10221(s.method_7909()).toString();
                } catch (Throwable ignored) {}
                String ability = "?";
                try { ability = p.getAbility().getName(); } catch (Throwable ignored) {}
                String nature = "?";
                try { nature = p.getNature().getDisplayName(); } catch (Throwable ignored) {}
                PokeSoloLeveling.LOGGER.info("[PSL] NPC team[{}]: {} lvl{} ability={} nature={} item={} moves=[{}] evs=[{}]",
                        list.indexOf(p), p.getSpecies().getName(), p.getLevel(),
                        ability, nature, item, moves, evs);
            }
            // An empty result becomes null, the same as a missing party or a thrown error, so
            // callers see no difference between these cases.
            return list.isEmpty() ? null : list.toArray(new Pokemon[0]);
        } catch (Throwable t) {
            PokeSoloLeveling.LOGGER.error("[PSL] extractNpcTeam failed", t);
            return null;
        }
    }

    /**
     * Starts an RCT singles battle between the player and the dungeon NPC.
     *
     * @param player the player initiating the fight
     * @param npc the dungeon NPC
     * @param npcDisplayName name to show in battle UI
     * @param maxNpcPokemon how many NPC Pokemon to include in the battle
     * @return RCT battle UUID if successful, null otherwise
     */
    public static UUID startDungeonBattle(class_3222 player, NPCEntity npc,
                                          String npcDisplayName, int maxNpcPokemon) {
        try {
            RCTApi rct = PokeSoloLeveling.INSTANCE.rct();
            if (rct == null) {
                PokeSoloLeveling.LOGGER.error("[PSL] RCTApi not initialized.");
                return null;
            }

            // The size is clamped to at least 1, so a request of 0 or less still takes one
            // Pokemon.
            Pokemon[] npcTeam = extractNpcTeam(npc, Math.max(1, maxNpcPokemon));
            if (npcTeam == null) {
                PokeSoloLeveling.LOGGER.warn("[PSL] NPC party empty — cannot start battle.");
                return null;
            }

            // Register a "no-gimmick" entry for every NPC Pokemon in the
            // TrainerNPC.GimmicksMap.
            TrainerNPC.GimmicksMap noGimmicks = new TrainerNPC.GimmicksMap();
            // Fill the private 'map' field via reflection.
            try {
                // The GimmicksMap is filled through its private "map" field. If the field is
                // missing or cannot be read, only a warning is logged and the map stays empty. The
                // battle still starts and relies on stripGimmicks and PSLNoGimmickAI alone.
                Field mapField = TrainerNPC.GimmicksMap.class.getDeclaredField("map");
                mapField.setAccessible(true);
                Map<UUID, Gimmicks> internal = (Map<UUID, Gimmicks>) mapField.get(noGimmicks);
                // Disallow all gimmicks
                Gimmicks disabled = new Gimmicks(null, false, false);
                for (Pokemon p : npcTeam) {
                    // Entries are keyed by each Pokemon's UUID, so they match the same team array
                    // passed to TrainerNPC below.
                    if (p != null) internal.put(p.getUuid(), disabled);
                }
            } catch (Throwable reflectEx) {
                PokeSoloLeveling.LOGGER.warn("[PSL] Could not inject GimmicksMap: {}", reflectEx.getMessage());
            }

            TrainerPlayer playerTrainer = new TrainerPlayer(player);
            // A null display name falls back to "Dresseur".
            TrainerNPC npcTrainer = new TrainerNPC(
                Text.literal(npcDisplayName != null ? npcDisplayName : "Dresseur"),
                npcTeam,
                noGimmicks,
                new TrainerBag(),
                new PSLNoGimmickAI(),
                npc
            );

            // This is one player against one NPC in Gen 9 singles, with default BattleRules.
            UUID battleId = rct.getBattleManager().startBattle(
                List.of(playerTrainer),
                List.of(npcTrainer),
                BattleFormat.GEN_9_SINGLES,
                new BattleRules()
            );

            PokeSoloLeveling.LOGGER.info("[PSL] RCT battle started: battleId={} player={} npc={} teamSize={}",
                battleId, player.method_5820(), npcDisplayName, npcTeam.length);
            return battleId;
        } catch (Throwable t) {
            PokeSoloLeveling.LOGGER.error("[PSL] startDungeonBattle failed", t);
            return null;
        }
    }
}
