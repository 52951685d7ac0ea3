package me.ralmezo.pokesololeveling.managers;

import java.util.ArrayList;
import java.util.List;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.PlayerProgress;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.datatypes.TeamHQSettings;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

/** Entry point for creating / dismissing dungeon instances. */
public final class DungeonManager {

    private DungeonManager() {}

    /**
     * Enters a player into the dungeon attached to {@code hq}.
     * Refuses if the leader is already in a dungeon.
     * Uses the HQ's default rank requirement.
     */
    public static boolean enter(class_3222 leader, TeamHQ hq) {
        // Passes a null rank, so the HQ's requiredRank applies.
        return enter(leader, hq, null);
    }

    /**
     * Enters a player into the dungeon attached to {@code hq} at the given
     * {@code runRank}, joining an existing not-yet-engaged instance if one exists.
     * If {@code runRank} is null, uses the HQ's default rank requirement.
     */
    public static boolean enter(class_3222 leader, TeamHQ hq, DungeonRank runRank) {
        // leader and hq must be non-null; both are dereferenced here before any check.
        PokeSoloLeveling.LOGGER.info("[PSL] enter: leader={} hq={} rank={}", leader.method_5820(), hq.getId(), runRank != null ? runRank.name() : "null");

        if (PlayerDungeonCache.isInDungeon(leader)) {
            PokeSoloLeveling.LOGGER.info("[PSL] enter: rejected — leader already in a dungeon");
            leader.method_43496(class_2561.method_43470("§c[PSL] Tu es déjà dans un donjon."));
            return false;
        }

        // Settings are looked up before the rank gate, so an unconfigured HQ is rejected whatever
        // the player's rank.
        TeamHQSettings settings = PokeSoloLeveling.INSTANCE.config().get(hq);
        if (settings == null) {
            PokeSoloLeveling.LOGGER.warn("[PSL] enter: rejected — HQ {} not configured", hq.getId());
            leader.method_43496(class_2561.method_43470("§c[PSL] QG non configuré : " + hq.getId()));
            return false;
        }

        // An explicit runRank overrides the HQ default. If both are null, the rank gate is skipped
        // and only instances with a null rank match.
        DungeonRank effectiveRank = runRank != null ? runRank : settings.requiredRank();

        // Rank gate: the player's rank must be at least the portal's rank.
        if (effectiveRank != null) {
            PlayerProgress progress = PokeSoloLeveling.INSTANCE.playerProgress().get(leader.method_5667());
            // Players with no progress entry or no rank count as rank D.
            DungeonRank playerRank = (progress != null && progress.rank() != null)
                    ? progress.rank() : DungeonRank.D;
            if (!playerRank.atLeast(effectiveRank)) {
                PokeSoloLeveling.LOGGER.info("[PSL] enter: rejected — {} rang {} < portail rang {}",
                        leader.method_5820(), playerRank.name(), effectiveRank.name());
                leader.method_43496(class_2561.method_43470(
                        "§c[PSL] Ton rang §e" + playerRank.name()
                        + " §cest insuffisant pour ce portail §7(rang requis §e"
                        + effectiveRank.name() + "§7)."));
                return false;
            }
        }

        // Look for an existing ACTIVE dungeon instance for the same HQ+rank.
        // Deux états distincts :
        //  - joinable : avant l'engagement du 1er joueur → les nouveaux peuvent rejoindre
        //  - engaged  : après le 1er combat lancé      → portail verrouillé
        DungeonInstance engaged = null;
        DungeonInstance joinable = null;
        // An engaged instance stops the search and rejects entry, even if a joinable one was
        // already seen. Otherwise the last joinable match wins. Instances of another HQ, another
        // rank or a non-ACTIVE state never count.
        for (DungeonInstance existing : PlayerDungeonCache.all()) {
            if (existing.hq() != hq) continue;
            if (existing.runRank() != effectiveRank) continue;              // rangs différents = séparés
            if (existing.state() != DungeonInstance.State.ACTIVE) continue; // donjon non actif → ignorer
            if (existing.isBattleEngaged()) { engaged = existing; break; }  // 1er combat commencé → on arrête
            joinable = existing;                                            // rejoignable !
        }

        if (engaged != null) {
            PokeSoloLeveling.LOGGER.info("[PSL] enter: rejected — HQ {} rang {} has an engaged dungeon (portal locked)", hq.getId(), effectiveRank);
            leader.method_43496(class_2561.method_43470(
                "§c[PSL] Ce donjon est déjà en cours et le portail est verrouillé §7(le 1er combat a commencé)§c. Réessaie plus tard."));
            return false;
        }

        if (joinable != null) {
            PokeSoloLeveling.LOGGER.info("[PSL] enter: {} joining existing dungeon at HQ {} rang {}", leader.method_5820(), hq.getId(), effectiveRank);
            // Joining does not call start(), since the instance is already running.
            joinable.addMember(leader);
            PlayerDungeonCache.put(leader.method_5667(), joinable);
            return true;
        }

        // No active instance — create one.
        List<class_3222> party = new ArrayList<>();
        party.add(leader);

        DungeonInstance inst = new DungeonInstance(party, settings, effectiveRank);
        // The leader is put in the cache before start() runs, so the instance is reachable through
        // PlayerDungeonCache while it starts.
        PlayerDungeonCache.put(leader.method_5667(), inst);
        PokeSoloLeveling.LOGGER.info("[PSL] enter: new DungeonInstance created for {} (solo, rang {}), calling start()", leader.method_5820(), effectiveRank);
        inst.start();
        return true;
    }

    /** Force-exit a player from their dungeon. */
    public static void forceExit(class_3222 player) {
        // Uses removeMember, the same path as a disconnect.
        DungeonInstance inst = PlayerDungeonCache.get(player);
        if (inst == null) {
            player.method_43496(class_2561.method_43470("§7[PSL] Tu n'es pas dans un donjon."));
            return;
        }
        // Treat as quit.
        inst.removeMember(player.method_5667());
    }

}
