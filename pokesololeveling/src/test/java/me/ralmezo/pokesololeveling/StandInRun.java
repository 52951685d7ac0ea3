package me.ralmezo.pokesololeveling;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.impl.StandInServer;

/**
 * Starts the stand-in server with the mod as run-server does (entrypoints from fabric.mod.json, commands typed as
 * text), in a fresh run directory. Surefire gives each test class its own JVM, as Fabric loads a mod once a process.
 */
public final class StandInRun {

    /** An HQ ready for a run: arena in the End, two trainers (a | pool, then the boss), rank levels. */
    public static final String DUNGEON_CONFIG = """
            {
              "rank_levels": {"D": 20, "C": 35, "B": 50, "A": 70, "S": 98},
              "boss_level_bonus": 5,
              "hqs": {
                "aqua": {
                  "display_name": "QG Team Aqua",
                  "required_rank": "D",
                  "battle_count": 2,
                  "pokemon_per_npc": 2,
                  "boss_pokemon_per_npc": 3,
                  "arena_player_spawn": {"dimension": "minecraft:the_end", "x": 0.5, "y": 64, "z": 0.5},
                  "arena_npc_spawns": [{"dimension": "minecraft:the_end", "x": 4.5, "y": 64, "z": 0.5},
                                       {"dimension": "minecraft:the_end", "x": -30.5, "y": 64, "z": 0.5}],
                  "npc_preset_ids": ["grunt_a|grunt_b"],
                  "boss_preset_id": "cobblemon:boss_aqua",
                  "xp_reward": 25,
                  "time_limit_seconds": 600,
                  "completion_commands": ["say %player% a vaincu la Team Aqua"]
                },
                "magma": {"display_name": "QG Team Magma", "required_rank": "B"}
              }
            }
            """;

    public static final String GRUNT = """
            {"party": [
              {"species": "mightyena", "level": 20, "primary_type": "dark", "dynamax_level": 10, "gigantamax": true, "tera_type": "fairy"},
              {"species": "zubat", "level": 18, "primary_type": "poison", "tera_type": "steel"},
              {"species": "koffing", "level": 19, "primary_type": "poison"}
            ]}
            """;

    public static final String BOSS = """
            {"party": [
              {"species": "sharpedo", "level": 40, "primary_type": "water", "dynamax_level": 5, "tera_type": "dark"},
              {"species": "crawdaunt", "level": 40, "primary_type": "water"},
              {"species": "walrein", "level": 42, "primary_type": "ice"},
              {"species": "kyogre", "level": 45, "primary_type": "water", "gigantamax": true}
            ]}
            """;

    private StandInRun() {}

    public static StandInServer start(Path runDir, boolean client) {
        System.setProperty("psl.runDir", runDir.toString());
        StandInServer host = new StandInServer(client, new PrintStream(OutputStream.nullOutputStream()));
        host.start();
        return host;
    }

    /** The dungeon config and its trainers' datapack, written before the server starts. */
    public static void writeDungeon(Path runDir) throws IOException {
        write(runDir.resolve("config/pokesololeveling/config.json"), DUNGEON_CONFIG);
        Path npcs = runDir.resolve("world/datapacks/test/data/cobblemon/npcs");
        write(npcs.resolve("grunt_a.json"), GRUNT);
        write(npcs.resolve("grunt_b.json"), GRUNT);
        write(npcs.resolve("boss_aqua.json"), BOSS);
    }

    public static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
