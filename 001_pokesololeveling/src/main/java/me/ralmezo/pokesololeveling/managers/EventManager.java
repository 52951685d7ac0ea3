/*
 * Connects dungeon instances to Cobblemon battle and loot events and to Fabric disconnects. After
 * a battle, player UUIDs on each side are resolved through PlayerDungeonCache. Each instance then
 * gets onBattleVictory at most once, and onBattleLoss at most once. Loot dropped by Pokemon
 * belonging to an NPC that some cached instance owns is cancelled, and a disconnecting player is
 * removed from their instance. confirmFight is the entry point for starting a fight. It validates
 * the player's dungeon state and claims a nearby NPC through the instance. It then starts the
 * battle through PSLRCTBattleHelper and records the returned battle id on the instance.
 */
package me.ralmezo.pokesololeveling.managers;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleVictoryEvent;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.rct.PSLRCTBattleHelper;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class EventManager {
    private EventManager() {}

    public static void register() {
        // The listener subscribes at the highest priority and casts the untyped argument to
        // BattleVictoryEvent. Both loops below work from the same event's winner list.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.HIGHEST, given -> {
            BattleVictoryEvent event = (BattleVictoryEvent) given;
            PokemonBattle battle = event.getBattle();
            // Dedupe by DungeonInstance so each instance is notified at most
            // once per battle, even if several of its players won.
            Set<DungeonInstance> notifiedVictory = new HashSet<>();
            for (BattleActor winner : event.getWinners()) {
                if (winner instanceof PlayerBattleActor pba) {
                    for (UUID uuid : pba.getPlayerUUIDs()) {
                        DungeonInstance inst = PlayerDungeonCache.get(uuid);
                        // Set.add returns false for an instance already notified. Two winners from
                        // one instance therefore trigger a single onBattleVictory. The victory and
                        // loss sets are separate, so an instance with players on both sides
                        // receives both calls.
                        if (inst != null && notifiedVictory.add(inst)) {
                            inst.onBattleVictory(battle);
                        }
                    }
                }
            }
            // Detect loss: actor is PlayerBattleActor and not winner.
            // Dedupe similarly.
            Set<DungeonInstance> notifiedLoss = new HashSet<>();
            for (BattleActor actor : battle.getActors()) {
                // Losers are player actors absent from the winner list. Non-player actors such as
                // NPCs are ignored in both loops.
                if (actor instanceof PlayerBattleActor pba && !event.getWinners().contains(actor)) {
                    for (UUID uuid : pba.getPlayerUUIDs()) {
                        DungeonInstance inst = PlayerDungeonCache.get(uuid);
                        if (inst != null && notifiedLoss.add(inst)) {
                            inst.onBattleLoss(battle);
                        }
                    }
                }
            }
            // Kotlin-facing listeners must return Unit, so every exit path returns Unit.INSTANCE.
            return Unit.INSTANCE;
        });

        CobblemonEvents.LOOT_DROPPED.subscribe(Priority.NORMAL, given -> {
            LootDroppedEvent event = (LootDroppedEvent) given;
            class_1309 entity = event.getEntity();
            if (!(entity instanceof PokemonEntity pokemonEntity)) {
                return Unit.INSTANCE;
            }
            Pokemon pokemon = pokemonEntity.getPokemon();
            // Wild and player-owned Pokemon keep their drops. Only NPC-owned Pokemon with a
            // resolvable owner NPC reach the ownership scan.
            if (!pokemon.isNPCOwned()) return Unit.INSTANCE;
            // Cancel drops from Pokemon owned by a dungeon NPC.
            NPCEntity npcEntity = pokemon.getOwnerNPC();
            if (npcEntity == null) return Unit.INSTANCE;
            // This is a linear scan over every cached instance. The first instance that owns the
            // NPC cancels the event.
            for (DungeonInstance inst : PlayerDungeonCache.all()) {
                if (inst.ownsNpc(npcEntity.method_5667())) {
                    event.cancel();
                    return Unit.INSTANCE;
                }
            }
            return Unit.INSTANCE;
        });

        // Safety net: when a player disconnects, detach them from any dungeon.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.method_32311();
            DungeonInstance inst = PlayerDungeonCache.get(player);
            // This detaches the player through the same removeMember path as a manual exit.
            if (inst != null) inst.removeMember(player.method_5667());
        });
    }

    /** Starts a battle between the player and a nearby unclaimed dungeon NPC. */
    public static boolean confirmFight(class_3222 sp) {
        DungeonInstance inst = PlayerDungeonCache.get(sp);
        // The guards run in order: not in a dungeon, instance no longer ACTIVE, then already
        // fighting. Each failure sends a message and returns false before any NPC is claimed.
        if (inst == null) { sp.method_43496(class_2561.method_43470("§c[PSL] Tu n'es pas en donjon.")); return false; }
        if (inst.state() != DungeonInstance.State.ACTIVE) { sp.method_43496(class_2561.method_43470("§c[PSL] Le donjon n'est plus actif.")); return false; }
        if (inst.isPlayerInBattle(sp.method_5667())) { sp.method_43496(class_2561.method_43470("§c[PSL] Tu es déjà en combat.")); return false; }

        // The claim is limited by a reach of 15.0 around the player. A null result means no
        // unclaimed dungeon NPC was found in that reach.
        NPCEntity npc = inst.claimNpcFor(sp, 15.0);
        if (npc == null) { sp.method_43496(class_2561.method_43470("§c[PSL] Aucun dresseur du donjon disponible à proximité.")); return false; }

        // Without settings, the NPC is named "Dresseur" and fields 3 Pokemon. With settings, boss
        // NPCs use bossPokemonPerNpc and all others use pokemonPerNpc.
        String npcName = inst.settings() != null ? inst.settings().displayName() : "Dresseur";
        int maxNpcPokemon = 3;
        if (inst.settings() != null) {
            maxNpcPokemon = inst.isBossNpc(npc.method_5667())
                    ? inst.settings().bossPokemonPerNpc()
                    : inst.settings().pokemonPerNpc();
        }
        UUID battleId = PSLRCTBattleHelper.startDungeonBattle(sp, npc, npcName, maxNpcPokemon);
        // The battle id is recorded on the instance before the null check. The instance therefore
        // also receives a null id when the battle failed to start.
        inst.registerBattle(sp, battleId);
        if (battleId == null) {
            sp.method_43496(class_2561.method_43470("§c[PSL] Impossible de lancer le combat (voir logs)."));
            return false;
        }
        return true;
    }
}
