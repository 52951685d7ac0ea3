/*
 * Registers server-side listeners that route Cobblemon battle results to the dungeon instance of
 * each involved player, cancel loot from Pokémon owned by dungeon NPCs, and remove disconnecting
 * players from their dungeon. It also blocks breaking and placing blocks in dimensions the config
 * marks as protected, for players who are neither in creative mode nor op, with one shared
 * rate-limited warning. confirmFight is the player-triggered path: it checks the dungeon state,
 * claims a nearby NPC, picks team size and level from the HQ settings and run rank, and starts the
 * battle. Every instance lookup goes through PlayerDungeonCache.
 */
package me.ralmezo.pokesololeveling.managers;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.rct.PSLRCTBattleHelper;

import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Wires all event listeners (Cobblemon, Fabric, player events). */
public final class EventManager {

    private EventManager() {}

    /** Call once to register all listeners. */
    public static void register() {
        // The listener is subscribed at HIGHEST priority. Winners are handled before losers, so an
        // instance with players on both sides gets onBattleVictory before onBattleLoss.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.HIGHEST, (BattleVictoryEvent event) -> {
            PokemonBattle battle = event.getBattle();

            // Notify each affected dungeon instance exactly once.
            Set<DungeonInstance> notifiedVictory = new HashSet<>();
            for (BattleActor winner : event.getWinners()) {
                if (winner instanceof PlayerBattleActor pba) {
                    for (UUID uuid : pba.getPlayerUUIDs()) {
                        var inst = PlayerDungeonCache.get(uuid);
                        if (inst == null) continue;
                        // Several party members in one battle map to the same instance, so a false
                        // result from add skips repeat calls. For example, two members on the
                        // winning actor produce a single onBattleVictory.
                        if (!notifiedVictory.add(inst)) continue;
                        inst.onBattleVictory(battle);
                    }
                }
            }

            // Detect PLAYER losses (player actor present but not in winners)
            Set<DungeonInstance> notifiedLoss = new HashSet<>();
            for (BattleActor actor : battle.getActors()) {
                // A player actor missing from the winners list counts as a loser. The separate set
                // lets an instance receive a loss even if it already got a victory for this
                // battle.
                if (actor instanceof PlayerBattleActor pba && !event.getWinners().contains(actor)) {
                    for (UUID uuid : pba.getPlayerUUIDs()) {
                        var inst = PlayerDungeonCache.get(uuid);
                        if (inst == null) continue;
                        if (!notifiedLoss.add(inst)) continue;
                        inst.onBattleLoss(battle);
                    }
                }
            }
            return Unit.INSTANCE;
        });

        // Suppress item drops for NPC Pokémon owned by a dungeon instance.
        CobblemonEvents.LOOT_DROPPED.subscribe(Priority.NORMAL, event -> {
            if (event.getEntity() instanceof PokemonEntity pokemonEntity) {
                Pokemon pokemon = pokemonEntity.getPokemon();
                // Wild and player-owned Pokémon return early, so their drops are left untouched.
                if (!pokemon.isNPCOwned()) return Unit.INSTANCE;
                NPCEntity npcEntity = pokemon.getOwnerNPC();
                if (npcEntity == null) return Unit.INSTANCE;
                UUID npcUuid = npcEntity.method_5667();
                // The check scans every cached instance, so its cost grows with the number of
                // instances. The first owner found cancels the drop.
                for (DungeonInstance inst : PlayerDungeonCache.all()) {
                    if (inst.ownsNpc(npcUuid)) {
                        event.cancel();
                        break;
                    }
                }
            }
            return Unit.INSTANCE;
        });

        // If a player disconnects mid-dungeon, treat as quit.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            DungeonInstance inst = PlayerDungeonCache.get(player);
            // This uses the same removeMember path as forceExit, so a disconnect counts as
            // quitting the run.
            if (inst != null) inst.removeMember(player.method_5667());
        });

        // ── World protection ───────────────────────────────────────────────
        // Bloque la destruction et la pose de blocs dans les dimensions protégées
        // pour les joueurs non-OP. Les admins (OP) et le mode créatif passent.

        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            if (isBuildBlocked(player, level)) {
                notifyProtected(player);
                // Returning false from the BEFORE callback cancels the break.
                return false;
            }
            return true;
        });

        UseBlockCallback.EVENT.register((player, level, hand, hitResult) -> {
            // Only interactions made while holding a class_1747 item are checked; all other
            // interactions pass through.
            if (player.method_5998(hand).method_7909() instanceof class_1747 && isBuildBlocked(player, level)) {
                notifyProtected(player);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }

    /* ─────────────  PROTECTION HELPERS  ───────────── */

    private static boolean isBuildBlocked(class_1657 player, class_1937 level) {
        if (level.field_9236) return false;                          // côté client, on ignore
        if (player.method_7337() || player.method_5687(2)) return false; // OP / mode créatif = libre
        // The dimension id is converted to its string form before the config lookup, so config
        // entries must match that exact text.
        String dim = level.method_27983().method_29177().toString();
        return PokeSoloLeveling.INSTANCE.config().isProtectedDimension(dim);
    }

    /**
     * One static tick value is shared by all players, so a warning to one player can mute another
     * player's warning within the same window.
     */
    private static long lastProtectMsgTick = 0L;

    private static void notifyProtected(class_1657 player) {
        // Anti-spam : 1 message toutes les 30 ticks max
        long now = player.method_37908().method_8510();
        // With the 30-tick window, a warning sent at tick 100 mutes any further warnings until
        // tick 130.
        if (now - lastProtectMsgTick < 30L) return;
        lastProtectMsgTick = now;
        player.method_43496(class_2561.method_43470(
            "§c[PSL] Tu ne peux pas modifier les blocs ici."));
    }

    /* ─────────────  PLAYER-DRIVEN BATTLE TRIGGER  ───────────── */

    /**
     * Finds the dungeon instance the player belongs to, claims an NPC trainer
     * within range around that player, and starts the battle. Returns true on success.
     */
    public static boolean confirmFight(class_3222 sp) {
        DungeonInstance inst = PlayerDungeonCache.get(sp);
        if (inst == null) {
            sp.method_43496(class_2561.method_43470("§c[PSL] Tu n'es pas en donjon."));
            return false;
        }
        if (inst.state() != DungeonInstance.State.ACTIVE) {
            sp.method_43496(class_2561.method_43470("§c[PSL] Le donjon n'est plus actif."));
            return false;
        }
        // This blocks a second battle for a player who is already registered in one.
        if (inst.isPlayerInBattle(sp.method_5667())) {
            sp.method_43496(class_2561.method_43470("§c[PSL] Tu es déjà en combat."));
            return false;
        }

        // 15.0 is the search radius around the player. A null result means no free dungeon NPC is
        // within that range.
        NPCEntity npc = inst.claimNpcFor(sp, 15.0);
        if (npc == null) {
            sp.method_43496(class_2561.method_43470("§c[PSL] Aucun dresseur du donjon disponible à proximité."));
            return false;
        }

        String npcName = inst.settings() != null ? inst.settings().displayName() : "Dresseur";
        // 3 is used only when the instance has no settings. Otherwise boss NPCs take
        // bossPokemonPerNpc and other NPCs take pokemonPerNpc.
        int maxNpcPokemon = 3;
        boolean isBoss = inst.isBossNpc(npc.method_5667());
        if (inst.settings() != null) {
            maxNpcPokemon = isBoss
                ? inst.settings().bossPokemonPerNpc()
                : inst.settings().pokemonPerNpc();
        }
        // Niveau cible selon le rang du donjon et le statut de boss.
        int targetLevel = PokeSoloLeveling.INSTANCE.config()
                .targetLevelFor(inst.runRank(), isBoss);

        UUID battleId = PSLRCTBattleHelper
            .startDungeonBattle(sp, npc, npcName, maxNpcPokemon, targetLevel);
        // The battle id is registered before the null check, so a failed start still reaches
        // registerBattle, passing null.
        inst.registerBattle(sp, battleId);
        if (battleId == null) {
            sp.method_43496(class_2561.method_43470("§c[PSL] Impossible de lancer le combat (voir logs)."));
            return false;
        }
        return true;
    }
}
