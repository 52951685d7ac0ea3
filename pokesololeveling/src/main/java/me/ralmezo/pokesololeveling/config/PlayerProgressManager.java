/*
 * Keeps one PlayerProgress per UUID in memory and stores each as pretty-printed JSON with rank, xp
 * and completed_hqs in player_data/<uuid>.json under the config directory. get loads a record on
 * first access, save writes only records already in the cache, unload saves and then evicts, and
 * shutdown saves everything and then clears. initDatabase empties the cache without saving, so it
 * has to run before players are loaded or their unsaved changes are lost.
 */
package me.ralmezo.pokesololeveling.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.PlayerProgress;

/**
 * Persists per-player progression, one file per UUID.
 */
public class PlayerProgressManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Holds the same objects callers change, so save writes whatever state they have at the moment
     * it is called.
     */
    private final Map<UUID, PlayerProgress> cache = new HashMap<>();

    /**
     * Loads lazily; only unload and shutdown evict. A missing or unreadable file caches a fresh
     * D-rank record, and the next save overwrites that file.
     */
    public PlayerProgress get(UUID uuid) {
        // loadFromDisk never returns null, so every call caches a record and returns it.
        return cache.computeIfAbsent(uuid, this::loadFromDisk);
    }

    public void save(UUID uuid) {
        PlayerProgress p = cache.get(uuid);
        // A player who was never looked up has nothing to save, and no file is written for them.
        if (p == null) return;
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("player_data").resolve(uuid + ".json");
        try {
            // Creates player_data if it is missing, so saving still works when initDatabase could
            // not create the folder.
            Files.createDirectories(file.getParent());
            JsonObject o = new JsonObject();
            o.addProperty("rank", p.rank().name());
            o.addProperty("xp", p.xp());
            JsonArray completed = new JsonArray();
            p.completedHQs().forEach(completed::add);
            o.add("completed_hqs", completed);
            // Opening the writer truncates the old file first, so a failure during writing is only
            // logged.
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(o, w);
            }
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to save progress for {}", uuid, ex);
        }
    }

    public void saveAll() {
        for (UUID uuid : cache.keySet()) {
            save(uuid);
        }
    }

    /** Prepares player_data/ and starts from an empty cache. */
    public void initDatabase() {
        cache.clear();
        try {
            Files.createDirectories(ConfigBootstrap.CONFIG_DIR.resolve("player_data"));
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to create player_data folder", ex);
        }
    }

    /** Preloads on join, so the first lookup in a battle does not hit the disk. */
    public void load(UUID uuid) {
        get(uuid);
    }

    /** Saves, then drops the player from the cache. */
    public void unload(UUID uuid) {
        save(uuid);
        cache.remove(uuid);
    }

    public void shutdown() {
        saveAll();
        cache.clear();
    }

    private PlayerProgress loadFromDisk(UUID uuid) {
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("player_data").resolve(uuid + ".json");
        // With no file yet, the player starts at rank E with 0 xp.
        if (!Files.exists(file)) return new PlayerProgress(uuid);
        try (Reader r = Files.newBufferedReader(file)) {
            JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
            // A file without a "rank" key starts at D, while an unrecognised rank string becomes
            // E.
            DungeonRank rank = DungeonRank.fromString(o.has("rank") ? o.get("rank").getAsString() : "D");
            long xp = o.has("xp") ? o.get("xp").getAsLong() : 0;
            Set<String> completed = new HashSet<>();
            if (o.has("completed_hqs")) {
                for (JsonElement el : o.getAsJsonArray("completed_hqs")) completed.add(el.getAsString());
            }
            return new PlayerProgress(uuid, rank, xp, completed);
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to load progress for {}", uuid, ex);
            return new PlayerProgress(uuid);
        }
    }
}
