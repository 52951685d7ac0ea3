/*
 * Admits a player into a team HQ dungeon, or detaches them from the one they are in. enter runs
 * its checks in a fixed order: the player is not already in a dungeon, the HQ has settings, and
 * the player's rank meets the required rank. It then scans the cached instances at that HQ. An
 * active instance whose battle has begun blocks entry. An unengaged active instance takes the
 * player as a new member. With neither, a new solo instance is created, mapped in
 * PlayerDungeonCache and started. forceExit resolves the player through the same cache and hands
 * removal to the instance.
 */
package me.ralmezo.pokesololeveling.managers;

import java.util.ArrayList;
import java.util.List;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.datatypes.PlayerProgress;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.datatypes.TeamHQSettings;

import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class DungeonManager {
    private DungeonManager() {}

    /** Launch (or join) a dungeon. Returns true on success. */
    public static boolean enter(class_3222 leader, TeamHQ hq) {
        PokeSoloLeveling.LOGGER.info("[PSL] enter: leader={} hq={}", leader.method_5820(), hq.getId());
        // This check comes first, so a player already inside gets this message even when the HQ is
        // unconfigured or their rank is too low.
        if (PlayerDungeonCache.isInDungeon(leader)) {
            PokeSoloLeveling.LOGGER.info("[PSL] enter: rejected — leader already in a dungeon");
            leader.method_43496(class_2561.method_43470("§c[PSL] Tu es déjà dans un donjon."));
            return false;
        }
        TeamHQSettings settings = PokeSoloLeveling.INSTANCE.config().get(hq);
        if (settings == null) {
            PokeSoloLeveling.LOGGER.warn("[PSL] enter: rejected — HQ {} not configured", hq.getId());
            leader.method_43496(
                    class_2561.method_43470("§c[PSL] QG non configuré : " + hq.getId()));
            return false;
        }
        PlayerProgress leaderProg = PokeSoloLeveling.INSTANCE.playerProgress().get(leader.method_5667());
        // The rank check also applies to players joining an existing instance, not only to leaders
        // of new ones.
        if (!leaderProg.rank().atLeast(settings.requiredRank())) {
            PokeSoloLeveling.LOGGER.info("[PSL] enter: rejected — leader rank {} < required {}",
                    leaderProg.rank(), settings.requiredRank());
            leader.method_43496(class_2561.method_43470("§c[PSL] Rang insuffisant. Rang requis : §e" + settings.requiredRank()
                    + "§c, ton rang : §e" + leaderProg.rank()));
            return false;
        }
        // Look for an existing ACTIVE dungeon at this HQ
        DungeonInstance engaged = null;     // battle in progress -> reject join
        DungeonInstance joinable = null;    // no battle engaged yet -> allow join
        // An engaged instance ends the scan at once and outranks any joinable one found earlier.
        // When several unengaged active instances share the HQ, the last one iterated is the one
        // joined.
        for (DungeonInstance existing : PlayerDungeonCache.all()) {
            // The HQ is compared by reference, and only ACTIVE instances count, so instances in
            // other states never block or accept entry.
            if (existing.hq() != hq || existing.state() != DungeonInstance.State.ACTIVE) continue;
            if (existing.isBattleEngaged()) { engaged = existing; break; }
            joinable = existing;
        }
        if (engaged != null) {
            PokeSoloLeveling.LOGGER.info("[PSL] enter: rejected — HQ {} has an engaged dungeon (portal locked)", hq.getId());
            leader.method_43496(class_2561.method_43470(
                    "§c[PSL] Ce donjon est déjà en cours et le portail est verrouillé §7(le 1er combat a commencé)§c. Réessaie plus tard."
            ));
            return false;
        }
        if (joinable != null) {
            PokeSoloLeveling.LOGGER.info("[PSL] enter: {} joining existing dungeon at HQ {}",
                    leader.method_5820(), hq.getId());
            // The join path does not call start(). The cache entry is set alongside addMember so
            // that later lookups for this player resolve to the shared instance.
            joinable.addMember(leader);
            PlayerDungeonCache.put(leader.method_5667(), joinable);
            return true;
        }
        List<class_3222> party = new ArrayList<>();
        party.add(leader);
        DungeonInstance inst = new DungeonInstance(party, settings);
        // The leader is mapped in the cache before start() runs, so the instance is already
        // reachable through the leader while it starts.
        PlayerDungeonCache.put(leader.method_5667(), inst);
        PokeSoloLeveling.LOGGER.info("[PSL] enter: new DungeonInstance created for {} (solo), calling start()",
                leader.method_5820());
        inst.start();
        return true;
    }

    public static void forceExit(class_3222 player) {
        DungeonInstance inst = PlayerDungeonCache.get(player);
        if (inst == null) {
            player.method_43496(class_2561.method_43470("§7[PSL] Tu n'es pas dans un donjon."));
            return;
        }
        // This method does not touch the cache itself; all detaching is left to the instance's
        // removeMember.
        inst.removeMember(player.method_5667());
    }
}
