package me.ralmezo.pokesololeveling.datatypes;

import java.util.List;

/** Settings for one Team HQ. */
public record TeamHQSettings(
    TeamHQ hq,
    String displayName,
    DungeonRank requiredRank,
    /** Number of NPC trainer battles per dungeon run. */
    int battleCount,
    /** Pokémon per regular NPC battle. */
    int pokemonPerNpc,
    /** Pokémon for the boss battle. */
    int bossPokemonPerNpc,
    /** Where the party is teleported on entry. */
    Location arenaPlayerSpawn,
    /** Spawn locations of the regular NPCs. */
    List<Location> arenaNPCSpawns,
    /** NPC preset ids used for regular battles. */
    List<String> npcPresetIds,
    /** NPC preset id for the boss battle. */
    String bossPresetId,
    /** Where the party is teleported on exit. */
    Location exitLocation,
    /** Commands executed when the dungeon is completed. */
    List<String> completionCommands,
    int xpReward,
    /** Time limit in seconds. */
    int timeLimitSeconds
) {}
