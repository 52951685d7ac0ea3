/*
 * Keeps a map from player UUID to the location that player will be returned to, mirrored to
 * pending_returns.json in the mod's config folder. load replaces the map with the file's entries,
 * put and remove change one entry and then rewrite the whole file, and get reads only the map.
 * Entries are written with ConfigEditor.toJson and read back by load through the same six keys:
 * dimension, x, y, z, yaw and pitch. Entries from an earlier session are only seen by get after
 * load has run.
 */
package me.ralmezo.pokesololeveling.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.datatypes.Location;

/**
 * Return locations of players currently inside an arena, kept in pending_returns.json so a
 * player who disconnects there can be rescued after a restart.
 */
public class PendingReturnStore {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Not synchronized. A second put for the same UUID replaces the earlier location rather than
     * adding a new entry.
     */
    private final Map<UUID, Location> returns = new HashMap<>();

    private static Path file() {
        return ConfigBootstrap.CONFIG_DIR.resolve("pending_returns.json");
    }

    /** Replaces the map with the file's content. Malformed entries are logged and skipped. */
    public void load() {
        // Cleared first, so a missing file or a failed read leaves an empty map instead of stale
        // entries.
        returns.clear();
        Path file = file();
        if (!Files.exists(file)) return;
        try (Reader r = Files.newBufferedReader(file)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                // The try covers one entry, so a bad UUID key or a missing or mistyped field (for
                // example "x": "abc") skips only that entry.
                try {
                    JsonObject o = e.getValue().getAsJsonObject();
                    returns.put(UUID.fromString(e.getKey()), new Location(
                            o.get("dimension").getAsString(),
                            o.get("x").getAsDouble(), o.get("y").getAsDouble(), o.get("z").getAsDouble(),
                            o.get("yaw").getAsFloat(), o.get("pitch").getAsFloat()));
                } catch (Exception ex) {
                    PokeSoloLeveling.LOGGER.warn("[PSL] Invalid pending return {}: {}", e.getKey(), ex.getMessage());
                }
            }
            PokeSoloLeveling.LOGGER.info("[PSL] Loaded {} pending returns.", returns.size());
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to read pending_returns.json", ex);
        }
    }

    public void put(UUID uuid, Location loc) {
        returns.put(uuid, loc);
        save();
    }

    public Location get(UUID uuid) { return returns.get(uuid); }

    public void remove(UUID uuid) {
        returns.remove(uuid);
        save();
    }

    /** The whole map is rewritten on every change. */
    private void save() {
        Path file = file();
        try {
            // Lets the first save succeed even if the config folder does not exist yet.
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();
            // An empty map is written as {}, which load reads back as no entries.
            returns.forEach((uuid, loc) -> root.add(uuid.toString(), ConfigEditor.toJson(loc)));
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(root, w);
            }
        } catch (Exception ex) {
            // Only logged, so the map keeps the change and file and memory differ until the next
            // save succeeds.
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to write pending_returns.json", ex);
        }
    }
}
