/*
 * Reads config.json from ConfigBootstrap.CONFIG_DIR into per-HQ settings, per-rank NPC levels, a
 * boss level bonus, protected-dimension and blocked-command lists, and spawn settings. load clears
 * and refills this state in place, so callers holding the maps or lists returned here see the new
 * contents after a reload. Missing keys fall back to fixed defaults, and loaded turns true only
 * when the whole file was read. The query methods answer dimension protection, command blocking
 * and NPC target levels from the loaded state.
 */
package me.ralmezo.pokesololeveling.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.Location;
import me.ralmezo.pokesololeveling.datatypes.SpawnConfig;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.datatypes.TeamHQSettings;

/** HQ configurations and global settings read from config.json. */
public class Config {

    private final Map<TeamHQ, TeamHQSettings> hqs = new EnumMap<>(TeamHQ.class);
    /**
     * Holds only ranks configured with a level above zero; absent ranks mean no level adjustment.
     */
    private final EnumMap<DungeonRank, Integer> rankLevels = new EnumMap<>(DungeonRank.class);
    private int bossLevelBonus = 5;
    /**
     * Set only when a load gets as far as the spawn section; the reset at the start of load does
     * not touch it.
     */
    private SpawnConfig spawn;
    private final List<String> protectedDimensions = new ArrayList<>();
    /**
     * Stored lowercased so the lookup in isCommandBlockedInProtectedDimensions can ignore case.
     */
    private final List<String> protectedDimensionBlockedCommands = new ArrayList<>();
    /**
     * True only after a load has parsed everything through the spawn section.
     */
    private boolean loaded = false;

    public void load() {
        // Clearing first makes a reload replace earlier values rather than merge with them.
        hqs.clear();
        rankLevels.clear();
        protectedDimensions.clear();
        protectedDimensionBlockedCommands.clear();
        bossLevelBonus = 5;
        loaded = false;
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("config.json");
        if (!Files.exists(file)) {
            // With no file, HQs, rank levels and protected lists stay empty, bossLevelBonus
            // stays 5 and loaded stays false.
            PokeSoloLeveling.LOGGER.warn("[PSL] config.json missing — nothing loaded.");
            return;
        }
        try (Reader r = Files.newBufferedReader(file)) {
            // A root that is not a JSON object throws here and ends in the catch below with
            // nothing loaded.
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();

            // Rank levels (optional — unset ranks default to "don't adjust levels")
            parseRankLevels(root.has("rank_levels") ? root.getAsJsonObject("rank_levels") : null);
            if (root.has("boss_level_bonus")) {
                // Negative bonuses are clamped, e.g. -3 becomes 0.
                bossLevelBonus = Math.max(0, root.get("boss_level_bonus").getAsInt());
            }

            // Protected dimensions. Entries are dimension IDs; a bare path ("lunarama")
            // matches any namespace, a full id ("pslcatalog:lunarama") matches exactly.
            protectedDimensions.addAll(parseStringList(root.get("protected_dimensions")));
            for (String c : parseStringList(root.get("protected_dimension_blocked_commands"))) {
                protectedDimensionBlockedCommands.add(c.toLowerCase());
            }
            if (!protectedDimensions.isEmpty()) {
                PokeSoloLeveling.LOGGER.info("[PSL] Protected dimensions (no block break/place): {} ; blocked cmds: {}",
                        protectedDimensions, protectedDimensionBlockedCommands);
            }

            // Without an "hqs" object there are no HQs, but the spawn section is still read.
            JsonObject hqsObj = root.has("hqs") ? root.getAsJsonObject("hqs") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : hqsObj.entrySet()) {
                // Keys that TeamHQ.fromId does not recognise are skipped silently.
                TeamHQ hq = TeamHQ.fromId(entry.getKey());
                if (hq == null) continue;
                // A value that is not an object throws and aborts the rest of the load, leaving
                // loaded false.
                JsonObject o = entry.getValue().getAsJsonObject();
                // Defaults when keys are missing: 6 battles, 3 Pokémon per NPC, 6 for the boss, 10
                // XP and an 1800-second limit; only the two Pokémon counts are raised to at least
                // 1, so a configured 0 becomes 1.
                TeamHQSettings s = new TeamHQSettings(
                        hq,
                        getString(o, "display_name", hq.getId()),
                        DungeonRank.fromString(getString(o, "required_rank", "D")),
                        o.has("battle_count") ? o.get("battle_count").getAsInt() : 6,
                        o.has("pokemon_per_npc") ? Math.max(1, o.get("pokemon_per_npc").getAsInt()) : 3,
                        o.has("boss_pokemon_per_npc") ? Math.max(1, o.get("boss_pokemon_per_npc").getAsInt()) : 6,
                        parseLocation(o.get("arena_player_spawn")),
                        parseLocationList(o.get("arena_npc_spawns")),
                        parseStringList(o.get("npc_preset_ids")),
                        getString(o, "boss_preset_id", null),
                        parseLocation(o.get("exit_location")),
                        parseStringList(o.get("completion_commands")),
                        o.has("xp_reward") ? o.get("xp_reward").getAsInt() : 10,
                        o.has("time_limit_seconds") ? o.get("time_limit_seconds").getAsInt() : 1800
                );
                hqs.put(hq, s);
            }
            // A missing spawn section still yields a disabled SpawnConfig with default values, so
            // spawn is non-null after a successful load.
            spawn = parseSpawn(root.has("spawn") ? root.getAsJsonObject("spawn") : null);
            loaded = true;
            PokeSoloLeveling.LOGGER.info("[PSL] Loaded {} HQ configs, spawn enabled={}.",
                    hqs.size(), spawn != null && spawn.enabled());
            if (spawn != null) {
                PokeSoloLeveling.LOGGER.info("[PSL] spawn.weights = {}", spawn.weights());
                if (spawn.rankWeights() == null || spawn.rankWeights().isEmpty()) {
                    PokeSoloLeveling.LOGGER.warn("[PSL] spawn.rank_weights is EMPTY — portals will fall back to HQ.required_rank for every spawn.");
                } else {
                    PokeSoloLeveling.LOGGER.info("[PSL] spawn.rank_weights = {}", spawn.rankWeights());
                }
            }
        } catch (Exception ex) {
            // Anything parsed before the exception stays in the maps, but loaded stays false.
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to read config.json", ex);
        }
    }

    public SpawnConfig spawn() { return spawn; }

    public List<String> protectedDimensions() { return protectedDimensions; }

    /**
     * Does {@code dimensionId} match any protected entry? Supports:
     *  - full id ({@code pslcatalog:lunarama}) for exact matches
     *  - bare path ({@code lunarama}) for any-namespace matches
     */
    public boolean isProtectedDimension(String dimensionId) {
        if (dimensionId == null) return false;
        // Only the part after the first colon is used as the path: "pslcatalog:lunarama" gives
        // "lunarama", and an id without a colon is its own path.
        String path = dimensionId.contains(":")
                ? dimensionId.substring(dimensionId.indexOf(':') + 1) : dimensionId;
        for (String entry : protectedDimensions) {
            // Namespaced entries must equal the full id and bare entries the path, both ignoring
            // case: entry "lunarama" matches "any:LUNARAMA", while "other:lunarama" does not match
            // "pslcatalog:lunarama".
            if (entry.contains(":")) {
                if (entry.equalsIgnoreCase(dimensionId)) return true;
            } else if (entry.equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    /** Case-insensitive lookup in the (lowercased) blocked-command list. */
    public boolean isCommandBlockedInProtectedDimensions(String rootCommand) {
        return rootCommand != null && protectedDimensionBlockedCommands.contains(rootCommand.toLowerCase());
    }

    /**
     * Target level for an NPC of the given rank, scaled by boss bonus if applicable
     * and capped at 100. Returns 0 if no configured level mapping.
     */
    public int targetLevelFor(DungeonRank rank, boolean isBoss) {
        if (rank == null) return 0;
        Integer base = rankLevels.get(rank);
        if (base == null || base <= 0) return 0;
        // With base 40 and the default bonus 5 a boss gets 45; base 98 gives 103 for a boss, which
        // the cap lowers to 100.
        int level = isBoss ? (base + bossLevelBonus) : base;
        return Math.min(100, level);
    }

    public int bossLevelBonus() { return bossLevelBonus; }

    private void parseRankLevels(JsonObject o) {
        if (o == null) return;
        for (DungeonRank r : DungeonRank.values()) {
            // Keys must match the enum constant name exactly, unlike rank_weights, which go
            // through DungeonRank.fromString.
            if (!o.has(r.name())) continue;
            try {
                int v = o.get(r.name()).getAsInt();
                // Zero or negative levels are dropped silently; non-numeric values are logged and
                // skipped without failing the load.
                if (v > 0) rankLevels.put(r, v);
            } catch (Exception ex) {
                PokeSoloLeveling.LOGGER.warn("[PSL] Invalid rank_levels[{}]: {}", r.name(), ex.getMessage());
            }
        }
    }

    private SpawnConfig parseSpawn(JsonObject o) {
        if (o == null) {
            // Defaults: disabled, 900-second interval, 600-second TTL, distances 80 to 200,
            // spacing 100, at most 6 active, Y from 60 to 120, PLAYER broadcast, default HQ
            // weights and no rank weights.
            return new SpawnConfig(false, 900, 600, 80, 200, 100, 6, 60, 120,
                    SpawnConfig.BroadcastMode.PLAYER, defaultWeights(),
                    new EnumMap<>(DungeonRank.class),
                    Collections.emptyList(), Collections.emptyList());
        }
        EnumMap<TeamHQ, Double> weights = new EnumMap<>(TeamHQ.class);
        if (o.has("weights")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("weights").entrySet()) {
                TeamHQ hq = TeamHQ.fromId(e.getKey());
                // A non-numeric HQ weight is not caught here, so it aborts the whole load through
                // load's catch.
                if (hq != null) weights.put(hq, e.getValue().getAsDouble());
            }
        }
        // If no recognised HQ kept a weight, the built-in defaults apply instead.
        if (weights.isEmpty()) weights = defaultWeights();
        // Per-rank weights for the rank roll, independent of the HQ weights above.
        EnumMap<DungeonRank, Double> rankWeights = new EnumMap<>(DungeonRank.class);
        if (o.has("rank_weights")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("rank_weights").entrySet()) {
                DungeonRank rk = DungeonRank.fromString(e.getKey());
                if (rk == null) continue;
                try {
                    double w = e.getValue().getAsDouble();
                    // Only positive rank weights are kept; if none remain the map is empty and
                    // load logs a warning.
                    if (w > 0) rankWeights.put(rk, w);
                } catch (Exception ex) {
                    PokeSoloLeveling.LOGGER.warn("[PSL] Invalid rank_weights[{}]: {}",
                            e.getKey(), ex.getMessage());
                }
            }
        }
        return new SpawnConfig(
                o.has("enabled") ? o.get("enabled").getAsBoolean() : false,
                o.has("interval_seconds") ? o.get("interval_seconds").getAsInt() : 900,
                o.has("ttl_seconds") ? o.get("ttl_seconds").getAsInt() : 600,
                o.has("min_distance") ? o.get("min_distance").getAsInt() : 80,
                o.has("max_distance") ? o.get("max_distance").getAsInt() : 200,
                o.has("min_spacing") ? o.get("min_spacing").getAsInt() : 100,
                o.has("max_active") ? o.get("max_active").getAsInt() : 6,
                o.has("min_y") ? o.get("min_y").getAsInt() : 60,
                o.has("max_y") ? o.get("max_y").getAsInt() : 120,
                SpawnConfig.parseBroadcast(getString(o, "broadcast", "player")),
                weights,
                rankWeights,
                parseStringList(o.get("biome_allowlist")),
                parseStringList(o.get("biome_denylist"))
        );
    }

    /**
     * The six default weights sum to 100.
     */
    private static EnumMap<TeamHQ, Double> defaultWeights() {
        EnumMap<TeamHQ, Double> w = new EnumMap<>(TeamHQ.class);
        w.put(TeamHQ.MAGMA, 30.0); w.put(TeamHQ.AQUA, 25.0); w.put(TeamHQ.GALACTIC, 15.0);
        w.put(TeamHQ.FLARE, 15.0); w.put(TeamHQ.ROCKET, 10.0); w.put(TeamHQ.YELL, 5.0);
        return w;
    }

    public boolean isLoaded() { return loaded; }
    public TeamHQSettings get(TeamHQ hq) { return hqs.get(hq); }
    /**
     * Returns the internal map itself, not a copy.
     */
    public Map<TeamHQ, TeamHQSettings> all() { return hqs; }

    private static String getString(JsonObject o, String k, String def) {
        // Missing keys and JSON null both give the default.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
    }
    private static Location parseLocation(JsonElement el) {
        // An absent or null location yields null; a present one with missing fields defaults to
        // the overworld at 0, 64, 0 with zero yaw and pitch.
        if (el == null || el.isJsonNull()) return null;
        JsonObject o = el.getAsJsonObject();
        return new Location(
                getString(o, "dimension", "minecraft:overworld"),
                o.has("x") ? o.get("x").getAsDouble() : 0,
                o.has("y") ? o.get("y").getAsDouble() : 64,
                o.has("z") ? o.get("z").getAsDouble() : 0,
                o.has("yaw") ? o.get("yaw").getAsFloat() : 0,
                o.has("pitch") ? o.get("pitch").getAsFloat() : 0
        );
    }
    private static List<Location> parseLocationList(JsonElement el) {
        List<Location> out = new ArrayList<>();
        // A missing or non-array value gives an empty list; null elements are skipped.
        if (el == null || !el.isJsonArray()) return out;
        for (JsonElement e : el.getAsJsonArray()) {
            Location l = parseLocation(e);
            if (l != null) out.add(l);
        }
        return out;
    }
    private static List<String> parseStringList(JsonElement el) {
        // The empty fallback is immutable, whereas a parsed array gives a new ArrayList.
        if (el == null || !el.isJsonArray()) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        for (JsonElement e : el.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }
}
