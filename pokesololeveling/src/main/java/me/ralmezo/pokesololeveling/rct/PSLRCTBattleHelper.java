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
 * Helpers qui appellent directement l'API RCTApi.
 *
 * <p>Objectifs :
 * <ul>
 *   <li>Charger le vrai trainer NPC depuis sa party Cobblemon.</li>
 *   <li>Sanitiser les Pokémons NPC (pas de D-Max, pas de Gigantamax, Tera reset).</li>
 *   <li>Instancier la battle via le battle manager RCT avec un {@code GimmicksMap}
 *       dont chaque Pokémon a ses mécaniques désactivées.</li>
 * </ul>
 */
public final class PSLRCTBattleHelper {

    /**
     * Holds static methods only and is never instantiated.
     */
    private PSLRCTBattleHelper() {}

    /**
     * AI RCT qui, en plus de la décision de base, vide les options
     * spéciales (D-Max/Z/Tera/Ultra) juste avant le choix de l'action.
     */
    public static final class PSLNoGimmickAI extends RCTBattleAI {
        @Override
        public ShowdownActionResponse choose(
                ActiveBattlePokemon battlePokemon,
                PokemonBattle battle,
                BattleSide side,
                ShowdownMoveset moveset,
                boolean isForceSwitch) {
            // Options are cleared on the moveset before delegating, so the base AI only sees moves
            // without D-Max, Z, Tera or Ultra Burst.
            try {
                if (moveset != null) {
                    moveset.setCanDynamax(false);
                    moveset.setCanUltraBurst(false);
                    moveset.setCanZMove(null);
                    moveset.setCanTerastallize(null);
                    moveset.setMaxMoves(null);
                }
            } catch (Throwable t) {
                PokeSoloLeveling.LOGGER.warn("[PSL] PSLNoGimmickAI clear failed: {}", t.getMessage());
            }
            // This is reached even if clearing threw, so the AI still returns a decision.
            return super.choose(battlePokemon, battle, side, moveset, isForceSwitch);
        }
    }

    /** Force un Pokémon en mode "vanilla" : pas de Gigantamax, pas de D-Max, Tera aligné sur le type primaire. */
    public static void stripGimmicks(Pokemon p) {
        try {
            p.setDmaxLevel(0);
            p.setGmaxFactor(false);
            // This inner try keeps a Tera failure from skipping the D-Max and Gigantamax resets
            // already applied above.
            try {
                ElementalType pt = p.getPrimaryType();
                TeraType forType = TeraTypes.forElementalType(pt);
                // If no Tera type exists for the primary type, the current Tera type is left as it
                // was.
                if (forType != null) p.setTeraType(forType);
            } catch (Throwable e) {
                PokeSoloLeveling.LOGGER.debug("[PSL] stripGimmicks teraType reset failed: {}", e.getMessage());
            }
        } catch (Throwable t) {
            // Errors are swallowed so that one Pokémon that cannot be stripped does not abort team
            // extraction.
            PokeSoloLeveling.LOGGER.debug("[PSL] stripGimmicks failed (non-fatal): {}", t.getMessage());
        }
    }

    // ── NPC Cobblemon -> Pokemon[] ────────────────────────────────────────────

    /**
     * Extracts the first {@code max} Pokemon from the NPC's party.
     * Each Pokemon returned has gimmicks stripped.
     */
    public static Pokemon[] extractNpcTeam(NPCEntity npc, int max) {
        // Target level 0 leaves the levels as they are.
        return extractNpcTeam(npc, max, 0);
    }

    /**
     * Extrait la party du trainer d'un {@link NPCEntity} via
     * {@link NPCEntity#getPartyForChallenge(java.util.List)},
     * strip les gimmicks (Dmax/Gmax/Tera) et prend les {@code max} premiers.
     *
     * Retourne null si l'entity n'a pas de party challenge, si elle est vide ou en cas d'erreur.
     */
    public static Pokemon[] extractNpcTeam(NPCEntity npcEntity, int max, int targetLevel) {
        try {
            // Passing an empty list yields the NPC's party without any per-player selection input.
            // A null result means there is no challenge party.
            NPCPartyStore party = npcEntity.getPartyForChallenge(List.of());
            if (party == null) return null;

            ArrayList<Pokemon> out = new ArrayList<>();
            for (Pokemon p : party) {
                if (p == null) continue;
                stripGimmicks(p);
                // Le niveau de chaque Pokémon est forcé au niveau cible.
                if (targetLevel > 0) {
                    try { p.setLevel(targetLevel); }
                    catch (Throwable lvlEx) {
                        PokeSoloLeveling.LOGGER.warn("[PSL] setLevel({}) failed on {}: {}", targetLevel, p.getSpecies().getName(), lvlEx.getMessage());
                    }
                }
                out.add(p);
                // The cap is checked after adding, so max 0 still yields one Pokémon. Null slots
                // are skipped and do not count toward the cap.
                if (out.size() >= max) break;
            }
            // Diagnostic : trace les movesets + EV spread + held item + talent + nature de chaque Pokémon.
            for (Pokemon p : out) {
                StringBuilder moves = new StringBuilder();
                try {
                    MoveSet ms = p.getMoveSet();
                    if (ms != null) {
                        for (Move m : ms) {
                            if (m == null) continue;
                            if (moves.length() > 0) moves.append(",");
                            moves.append(m.getName());
                        }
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
                    class_1799 stack = p.heldItem();
                    item = (stack == null || stack.method_7960())
                            ? "none"
                            : class_7923.field_41178.method_10221(stack.method_7909()).toString();
                } catch (Throwable ignored) {}

                String ability = "?";
                try { ability = p.getAbility().getName(); } catch (Throwable ignored) {}
                String nature = "?";
                try { nature = p.getNature().getDisplayName(); } catch (Throwable ignored) {}

                PokeSoloLeveling.LOGGER.info(
                    "[PSL] NPC team[{}]: {} lvl{} ability={} nature={} item={} moves=[{}] evs=[{}]",
                    out.indexOf(p),
                    p.getSpecies().getName(),
                    p.getLevel(),
                    ability, nature, item,
                    moves, evs
                );
            }
            // An empty team is returned as null, so callers handle "no team" and "error" the same
            // way.
            return out.isEmpty() ? null : out.toArray(new Pokemon[0]);
        } catch (Throwable t) {
            PokeSoloLeveling.LOGGER.error("[PSL] extractNpcTeam failed", t);
            return null;
        }
    }

    // ── Start dungeon battle (PVE NPC générique) ──────────────────────────────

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
        return startDungeonBattle(player, npc, npcDisplayName, maxNpcPokemon, 0);
    }

    /**
     * Lance une battle RCT contre le dresseur associé à {@code npc}.
     *
     * @param player         Joueur origin
     * @param npc            Entity NPC qui sera engagée
     * @param npcDisplayName Nom visuel (si null, "Dresseur")
     * @param maxNpcPokemon  Cap de poké à prendre dans la party du NPC (au moins 1)
     * @param targetLevel    Niveau imposé aux Pokémon du NPC (ignoré si <= 0)
     * @return UUID de la battle si démarrée, null sinon
     */
    public static UUID startDungeonBattle(
            class_3222 player,
            NPCEntity npc,
            String npcDisplayName,
            int maxNpcPokemon,
            int targetLevel) {
        try {
            RCTApi rct = PokeSoloLeveling.INSTANCE.rct();
            if (rct == null) {
                PokeSoloLeveling.LOGGER.error("[PSL] RCTApi not initialized.");
                return null;
            }

            // Math.max ensures at least one Pokémon is requested, even for a cap of 0 or below.
            Pokemon[] npcTeam = extractNpcTeam(npc, Math.max(1, maxNpcPokemon), targetLevel);
            if (npcTeam == null) {
                PokeSoloLeveling.LOGGER.warn("[PSL] NPC party empty — cannot start battle.");
                return null;
            }

            TrainerNPC.GimmicksMap noGimmicks = new TrainerNPC.GimmicksMap();
            // Remplit la map interne avec un Gimmicks désactivé pour chaque Pokémon.
            // Le champ `map` n'est pas accessible -> reflection.
            try {
                // The field is found by its name "map". If the lookup or cast fails, only a
                // warning is logged and the battle still starts with the map as constructed.
                Field mapField = TrainerNPC.GimmicksMap.class.getDeclaredField("map");
                mapField.setAccessible(true);
                @SuppressWarnings("unchecked")
                Map<UUID, Gimmicks> internalMap = (Map<UUID, Gimmicks>) mapField.get(noGimmicks);
                // One disabled Gimmicks instance is shared by every Pokémon on the team.
                Gimmicks disabled = new Gimmicks(null, false, false);
                for (Pokemon p : npcTeam) {
                    if (p == null) continue;
                    // Entries are keyed by Pokémon UUID, so Pokémon sharing a UUID end up with a
                    // single entry.
                    internalMap.put(p.getUuid(), disabled);
                }
            } catch (Throwable reflectEx) {
                PokeSoloLeveling.LOGGER.warn("[PSL] Could not inject GimmicksMap: {}", reflectEx.getMessage());
            }

            TrainerPlayer playerTrainer = new TrainerPlayer(player);
            TrainerNPC npcTrainer = new TrainerNPC(
                    Text.literal(npcDisplayName != null ? npcDisplayName : "Dresseur"),
                    npcTeam,
                    noGimmicks,
                    new TrainerBag(),
                    new PSLNoGimmickAI(),
                    npc
            );

            BattleRules rules = new BattleRules();
            UUID battleId = rct.getBattleManager().startBattle(
                    List.of(playerTrainer),
                    List.of(npcTrainer),
                    BattleFormat.GEN_9_SINGLES,
                    rules
            );

            PokeSoloLeveling.LOGGER.info("[PSL] RCT battle started: battleId={} player={} npc={} teamSize={}",
                    battleId, player.method_5820(), npcDisplayName, npcTeam.length);
            return battleId;
        } catch (Throwable t) {
            // Any failure, including one thrown by the battle manager, is logged and reported as
            // null, the same result as an empty team.
            PokeSoloLeveling.LOGGER.error("[PSL] startDungeonBattle failed", t);
            return null;
        }
    }
}
