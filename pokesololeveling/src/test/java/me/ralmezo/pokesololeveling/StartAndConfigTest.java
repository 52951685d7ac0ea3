/*
 * Boots one host server over a temporary world folder and drives it with chat-style commands
 * through host.run, while checking Config parsing directly. configFrom swaps new JSON into the
 * live config.json, loads a fresh Config and restores the shipped text, so every test and reload
 * sees the default file afterwards. The host, the folder and the player progress on disk are
 * shared by all tests.
 */
package me.ralmezo.pokesololeveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.ralmezo.pokesololeveling.config.Config;
import me.ralmezo.pokesololeveling.config.ConfigBootstrap;
import me.ralmezo.pokesololeveling.config.PendingReturnStore;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.Location;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.datatypes.TeamHQSettings;

import net.fabricmc.loader.impl.StandInServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, the default config, the config rules, pending returns and progress storage. */
class StartAndConfigTest {

    /**
     * Being static, JUnit makes a single folder for the whole class, so the config and stored
     * progress written by one test remain visible to the next.
     */
    @TempDir
    static Path dir;
    static StandInServer host;

    @BeforeAll
    static void start() {
        // Runs once before any test; every test talks to this same server and its list of joined
        // players.
        host = StandInRun.start(dir, false);
    }

    /**
     * Relies on Config.load reading this same path; the finally puts the saved text back even when
     * load throws, so a bad JSON case cannot leak into later tests.
     */
    private static Config configFrom(String json) throws Exception {
        Path file = dir.resolve("config/pokesololeveling/config.json");
        String saved = Files.readString(file);
        try {
            Files.writeString(file, json);
            Config config = new Config();
            config.load();
            return config;
        } finally {
            Files.writeString(file, saved);
        }
    }

    @Test
    void exampleSessionPrintsProfileAndReloadsDefaultConfig() {
        // A fresh operator profile starts at rank D, so the info output shows C as the next rank.
        host.run("join Steve op");
        List<String> info = host.run("Steve /psl info");
        assertEquals("[Steve] [PSL] Profil — Steve", info.get(0));
        assertTrue(info.contains("[Steve] Rang : D → prochain C"));
        // The shipped file defines 6 HQs, and the file must still exist after the reload.
        assertEquals(List.of("[Server] [PSL] Config rechargée (6 QG)."), host.run("/psl reload"));
        assertTrue(Files.exists(dir.resolve("config/pokesololeveling/config.json")));
        // Leaving keeps Steve out of the player list of later tests.
        host.run("leave Steve");
    }

    @Test
    void defaultConfigGivesConfigsOwnFallbacks() throws Exception {
        // Writing the file's own text back makes this Config reflect the shipped defaults exactly.
        Config defaults = configFrom(Files.readString(dir.resolve("config/pokesololeveling/config.json")));
        // An empty aqua object leaves every field to the code's fallbacks, so the comparisons
        // below prove the shipped values equal those fallbacks.
        Config bare = configFrom("{\"hqs\": {\"aqua\": {}}}");
        TeamHQSettings shipped = defaults.get(TeamHQ.AQUA);
        TeamHQSettings fallback = bare.get(TeamHQ.AQUA);
        assertEquals(6, defaults.all().size());
        assertEquals(fallback.battleCount(), shipped.battleCount());
        assertEquals(fallback.pokemonPerNpc(), shipped.pokemonPerNpc());
        assertEquals(fallback.bossPokemonPerNpc(), shipped.bossPokemonPerNpc());
        assertEquals(fallback.xpReward(), shipped.xpReward());
        assertEquals(fallback.timeLimitSeconds(), shipped.timeLimitSeconds());
        assertEquals(bare.spawn(), defaults.spawn());
        assertFalse(defaults.spawn().enabled());
        assertEquals(5, defaults.bossLevelBonus());
    }

    @Test
    void ensureDefaultsNeverOverwritesAnEditedConfig() throws Exception {
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("config.json");
        String saved = Files.readString(file);
        // A single HQ entry makes reload report 1 QG, showing the edited file was read rather than
        // replaced by defaults.
        Files.writeString(file, "{\"hqs\": {\"yell\": {}}}");
        assertEquals(List.of("[Server] [PSL] Config rechargée (1 QG)."), host.run("/psl reload"));
        // Restoring the file and reloading returns the server to the 6 shipped HQs for later
        // tests.
        Files.writeString(file, saved);
        host.run("/psl reload");
    }

    // Counts are clamped to 1, a missing rank is D, unknown HQ ids are skipped.
    @Test
    void hqSettingsClampAndSkip() throws Exception {
        // Traced: pokemon_per_npc 0 becomes 1 and -3 becomes 1, but battle_count 0 stays 0; "nope"
        // is dropped, leaving one HQ.
        Config c = configFrom("{\"hqs\": {\"aqua\": {\"pokemon_per_npc\": 0, \"boss_pokemon_per_npc\": -3,"
                + " \"battle_count\": 0}, \"nope\": {}}}");
        TeamHQSettings s = c.get(TeamHQ.AQUA);
        assertEquals(1, s.pokemonPerNpc());
        assertEquals(1, s.bossPokemonPerNpc());
        assertEquals(0, s.battleCount());
        assertEquals(DungeonRank.D, s.requiredRank());
        assertEquals(1, c.all().size());
    }

    // Unset or non-positive ranks give 0; the boss bonus is added, never below 0, and the level is capped at 100.
    @Test
    void rankLevelsAndBossBonus() throws Exception {
        // Traced: D gives 20, or 20+5=25 for a boss; C's 0 stays 0 even with the bonus; unset B is
        // 0; S gives 98+5=103, capped to 100.
        Config c = configFrom("{\"rank_levels\": {\"D\": 20, \"C\": 0, \"S\": 98}, \"boss_level_bonus\": 5, \"hqs\": {}}");
        assertEquals(20, c.targetLevelFor(DungeonRank.D, false));
        assertEquals(25, c.targetLevelFor(DungeonRank.D, true));
        assertEquals(0, c.targetLevelFor(DungeonRank.C, true));
        assertEquals(0, c.targetLevelFor(DungeonRank.B, false));
        assertEquals(100, c.targetLevelFor(DungeonRank.S, true));
        // A negative bonus of -4 is raised to 0.
        assertEquals(0, configFrom("{\"boss_level_bonus\": -4, \"hqs\": {}}").bossLevelBonus());
    }

    // A bare path matches any namespace, a full id only itself; blocked commands ignore case.
    @Test
    void protectedDimensionsAndBlockedCommands() throws Exception {
        // "the_nether" has no namespace and so matches both namespaces tested; "psl:lunarama"
        // matches only psl, case ignored; "TP" blocks "tp".
        Config c = configFrom("{\"protected_dimensions\": [\"the_nether\", \"psl:lunarama\"],"
                + " \"protected_dimension_blocked_commands\": [\"TP\"], \"hqs\": {}}");
        assertTrue(c.isProtectedDimension("minecraft:the_nether"));
        assertTrue(c.isProtectedDimension("other:the_nether"));
        assertTrue(c.isProtectedDimension("PSL:Lunarama"));
        assertFalse(c.isProtectedDimension("other:lunarama"));
        assertFalse(c.isProtectedDimension("minecraft:overworld"));
        assertTrue(c.isCommandBlockedInProtectedDimensions("tp"));
        assertFalse(c.isCommandBlockedInProtectedDimensions("spawn"));
    }

    @Test
    void pendingReturnSurvivesANewStore() {
        UUID uuid = UUID.randomUUID();
        Location loc = new Location("minecraft:overworld", 1.5, 64, -2.5, 90f, 0f);
        // Putting into the live store must reach disk, since a separate store that reloads finds
        // the entry, and later its removal.
        PokeSoloLeveling.INSTANCE.pendingReturns().put(uuid, loc);
        PendingReturnStore reopened = new PendingReturnStore();
        reopened.load();
        assertEquals(loc, reopened.get(uuid));
        PokeSoloLeveling.INSTANCE.pendingReturns().remove(uuid);
        reopened.load();
        assertNull(reopened.get(uuid));
    }

    @Test
    void progressUnloadThenGetReadsTheSavedFile() {
        host.run("join Alex");
        // The UUID is resolved while Alex is still joined, before the leave below.
        UUID alex = host.server().method_3760().method_14566("Alex").method_5667();
        host.run("/psl rank Alex B");
        // The 40 XP is added in memory only, so after leave the get calls can see it only if
        // leaving saved the progress.
        PokeSoloLeveling.INSTANCE.playerProgress().get(alex).addXp(40);
        host.run("leave Alex");
        assertEquals(DungeonRank.B, PokeSoloLeveling.INSTANCE.playerProgress().get(alex).rank());
        assertEquals(40, PokeSoloLeveling.INSTANCE.playerProgress().get(alex).xp());
    }
}
