/*
 * Reads config.json from the config directory into one TeamHQSettings per recognised HQ and a
 * single SpawnConfig. load() walks the "hqs" object, builds each settings record from its keys
 * with defaults, then parses the "spawn" section, using private helpers to turn JSON into
 * locations, string lists and weights. get, all, spawn and isLoaded only report what the last
 * load() stored, so load() must run before get returns anything.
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

/**
 * Parses config.json into {@link TeamHQSettings} records and the {@link SpawnConfig}.
 */
public class Config {

    /**
     * EnumMap iterates in TeamHQ declaration order whatever the key order in the file, and holds
     * at most one settings record per HQ.
     */
    private final Map<TeamHQ, TeamHQSettings> hqs = new EnumMap<>(TeamHQ.class);
    /**
     * Stays null until a load() reaches the spawn step.
     */
    private SpawnConfig spawn;
    /**
     * True only when the last load() ran to the end without an exception.
     */
    private boolean loaded = false;

    /**
     * Clears hqs and loaded before reading, so a missing or unreadable file leaves hqs empty or partly
     * filled and loaded false. Only a full parse sets loaded, and spawn keeps its previous value when
     * parsing stops early.
     */
    public void load() {
        hqs.clear();
        loaded = false;
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("config.json");
        if (!Files.exists(file)) {
            PokeSoloLeveling.LOGGER.warn("[PSL] config.json missing — nothing loaded.");
            return;
        }
        try (Reader r = Files.newBufferedReader(file)) {
            // A root that is not a JSON object throws here; the catch below logs it and loaded
            // stays false.
            JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
            // Without an "hqs" object there are no HQs, but the spawn section is still read.
            JsonObject hqsObj = root.has("hqs") ? root.getAsJsonObject("hqs") : new JsonObject();
            for (Map.Entry<String, JsonElement> entry : hqsObj.entrySet()) {
                // Keys match case-insensitively, so "Magma" and "magma" both resolve to MAGMA and
                // the later put replaces the earlier record.
                TeamHQ hq = TeamHQ.fromId(entry.getKey());
                if (hq == null) continue;
                // A value that is not an object throws and ends the whole load, but HQs already
                // put stay in the map.
                JsonObject o = entry.getValue().getAsJsonObject();

                // Defaults apply per missing key: display name falls back to the HQ id, rank to E
                // (an unknown rank also becomes E), battles 6, team sizes 3 and 6 with a floor of
                // 1 (0 becomes 1), xp 10, time limit 1800 seconds. Missing locations are null and
                // missing lists are empty.
                TeamHQSettings s = new TeamHQSettings(
                        hq,
                        getString(o, "display_name", hq.getId()),
                        DungeonRank.fromString(getString(o, "required_rank", "E")),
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
            // Spawn is parsed only after every HQ entry succeeds, so a failing HQ entry leaves the
            // previous spawn config in place.
            this.spawn = parseSpawn(root.has("spawn") ? root.getAsJsonObject("spawn") : null);
            loaded = true;
            PokeSoloLeveling.LOGGER.info("[PSL] Loaded {} HQ configs, spawn enabled={}.",
                    hqs.size(), spawn != null && spawn.enabled());
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to read config.json", ex);
        }
    }

    /** Returns the spawn config, or null if none has been loaded. */
    public SpawnConfig spawn() {
        return spawn;
    }

    /**
     * With no "spawn" section the result is disabled but carries the same defaults as missing
     * keys: interval 900, ttl 600, distance 80 to 200, spacing 100, max 6, y 60 to 120, PLAYER
     * broadcast, default weights, no biome filters.
     */
    private SpawnConfig parseSpawn(JsonObject o) {
        if (o == null) {
            return new SpawnConfig(false, 900, 600, 80, 200, 100, 6, 60, 120,
                    SpawnConfig.BroadcastMode.PLAYER, defaultWeights(),
                    java.util.Collections.emptyList(), java.util.Collections.emptyList());
        }
        EnumMap<TeamHQ, Double> weights = new EnumMap<>(TeamHQ.class);
        if (o.has("weights")) {
            // Unknown faction keys are dropped, and a non-numeric weight throws and fails the
            // whole load.
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("weights").entrySet()) {
                TeamHQ hq = TeamHQ.fromId(e.getKey());
                if (hq != null) weights.put(hq, e.getValue().getAsDouble());
            }
        }
        // An empty or fully unrecognised "weights" object falls back to the defaults. A partial
        // map keeps only the listed factions, so unlisted ones are absent rather than zero.
        if (weights.isEmpty()) weights = defaultWeights();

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
                parseStringList(o.get("biome_allowlist")),
                parseStringList(o.get("biome_denylist"))
        );
    }

    /**
     * A new map is built on every call, so one SpawnConfig's weights are never shared with
     * another. The values sum to 100; for example, MAGMA gets 30 of 100.
     */
    private static EnumMap<TeamHQ, Double> defaultWeights() {
        EnumMap<TeamHQ, Double> w = new EnumMap<>(TeamHQ.class);
        w.put(TeamHQ.MAGMA, 30.0);
        w.put(TeamHQ.AQUA, 25.0);
        w.put(TeamHQ.GALACTIC, 15.0);
        w.put(TeamHQ.FLARE, 15.0);
        w.put(TeamHQ.ROCKET, 10.0);
        w.put(TeamHQ.YELL, 5.0);
        return w;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public TeamHQSettings get(TeamHQ hq) {
        return hqs.get(hq);
    }

    /**
     * Returns the internal map itself, so changes made by a caller show up in later get calls.
     */
    public Map<TeamHQ, TeamHQSettings> all() {
        return hqs;
    }

    private static String getString(JsonObject o, String k, String def) {
        // A JSON null is treated the same as a missing key and yields the default.
        return (o.has(k) && !o.get(k).isJsonNull()) ? o.get(k).getAsString() : def;
    }

    private static Location parseLocation(JsonElement el) {
        // Explicit null or a missing key gives a null location. Missing fields inside an object
        // default to the overworld at x 0, y 64, z 0, facing yaw 0 and pitch 0.
        if (el == null || el.isJsonNull()) return null;
        JsonObject o = el.getAsJsonObject();
        return new Location(
                getString(o, "dimension", "minecraft:overworld"),
                o.has("x") ? o.get("x").getAsDouble() : 0,
                o.has("y") ? o.get("y").getAsDouble() : 64,
                o.has("z") ? o.get("z").getAsDouble() : 0,
                o.has("yaw") ? o.get("yaw").getAsFloat() : 0f,
                o.has("pitch") ? o.get("pitch").getAsFloat() : 0f
        );
    }

    private static List<Location> parseLocationList(JsonElement el) {
        List<Location> out = new ArrayList<>();
        // A missing or non-array value gives an empty, mutable list, and null elements are
        // skipped.
        if (el == null || !el.isJsonArray()) return out;
        for (JsonElement e : el.getAsJsonArray()) {
            Location l = parseLocation(e);
            if (l != null) out.add(l);
        }
        return out;
    }

    private static List<String> parseStringList(JsonElement el) {
        // Absent or non-array values give an immutable empty list, while a real array gives a
        // mutable ArrayList. Its elements are not filtered the way parseLocationList filters them.
        if (el == null || !el.isJsonArray()) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        for (JsonElement e : el.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }
}
